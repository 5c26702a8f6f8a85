package com.tapsdk.tapad.group;

import android.content.Context;

import com.tapsdk.tapad.AdBuilder;
import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.BidType;
import com.tapsdk.tapad.group.ads.AdCache;
import com.tapsdk.tapad.group.ads.DirichletAd;
import com.tapsdk.tapad.group.config.AdCodeBitConfig;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Loads one code bit from one network. The adapters subclass it (found by name, see AdLoader);
 * run() loads, offers each ad through the channel's tryOffer, adds it to the cache, sets complete
 * and calls the channel's onLoaderDone. Loaders sort by price, highest first.
 */
public abstract class AdLoadRunnable<T extends DirichletAd<T, B>, B extends AdBuilder<T, B>> implements Runnable, Comparable<AdLoadRunnable<T, B>> {
    public final AtomicBoolean complete = new AtomicBoolean(false);
    public Context context;
    public AdCodeBitConfig config;
    public AdLoader<T, B>.ChannelState channel;
    public AdCache<T, B> adCache;
    public DirichletAdRequest request;
    public AdRequest loadInfo;

    public void init(Context context, AdCodeBitConfig config, AdLoader<T, B>.ChannelState channel, AdCache<T, B> adCache,
                     DirichletAdRequest request, AdRequest loadInfo) {
        this.context = context;
        this.config = config;
        this.channel = channel;
        this.adCache = adCache;
        this.request = request;
        this.loadInfo = loadInfo;
    }

    /**
     * Puts an ad the channel took into the load's cache: its ids, code bit, price (the network's
     * bid for a real-time code bit, else the code bit's) and times, then reports the fill.
     */
    protected void fill(T ad, long bidPrice, long start) {
        ad.requestId = loadInfo.requestId;
        ad.trackId = UUID.randomUUID().toString();
        ad.config = config;
        ad.adSlot = request;
        ad.bp = config.bidType == BidType.RTB ? bidPrice : config.price;
        ad.startRequestTime = start;
        ad.requestOffset = channel.startTime > 0 ? start - channel.startTime : 0;
        ad.fillTime = System.currentTimeMillis();
        adCache.adQueue.add(ad);
        adCache.ads.add(ad);
        ad.listener.onFill(ad, loadInfo);
    }

    public AdCodeBitConfig getConfig() {
        return config;
    }

    public AdNetworkType getAdNetworkType() {
        return config.networkType;
    }

    @Override
    public int compareTo(AdLoadRunnable<T, B> other) {
        return Long.compare(other.config.price, config.price);
    }
}
