package com.tapsdk.tapad.group;

import android.content.Context;

import com.tapsdk.tapad.AdBuilder;
import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.group.ads.AdCache;
import com.tapsdk.tapad.group.ads.DirichletAd;
import com.tapsdk.tapad.group.config.AdCodeBitConfig;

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
