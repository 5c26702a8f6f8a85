package com.tapsdk.tapad.lib_gdtadapter;

import android.app.Activity;

import com.tapsdk.tapad.group.AdLoadRunnable;
import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoInnerAd;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A scripted network for the loader's rules (the name AdLoader builds for AD_GDT): per code bit
 * it answers after a delay with an ad at a price, or with none (price below 0), and records what
 * the loader did with it.
 */
public final class TapGDTRewardVideoLoadRunnable extends AdLoadRunnable<DirichletRewardVideoInnerAd, DirichletRewardVideoInnerAd.Builder> {
    /** Code bit id -> {delay ms, price (fen; below 0: no ad)}. */
    public static final Map<String, long[]> SCRIPT = new ConcurrentHashMap<>();
    /** "id ran", "id offered", "id refused", "id interrupted", in order. */
    public static final List<String> LOG = new CopyOnWriteArrayList<>();

    @Override
    public void run() {
        String id = config.networkSpaceId;
        long[] script = SCRIPT.get(id);
        boolean offered = false;
        LOG.add(id + " ran");
        try {
            Thread.sleep(script[0]);
            offered = true;
            if (!channel.tryOffer(config)) {
                LOG.add(id + " refused");
            } else if (script[1] >= 0) {
                LOG.add(id + " offered");
                DirichletRewardVideoInnerAd ad = new DirichletRewardVideoInnerAd() {
                    @Override
                    public void show(Activity activity, DirichletAdNative.RewardVideoAutoAdListener listener) {
                    }
                };
                ad.config = config;
                ad.bp = script[1];
                ad.trackId = "gdt-" + id;
                ad.requestId = loadInfo.requestId;
                adCache.adQueue.add(ad);
                adCache.ads.add(ad);
            }
        } catch (InterruptedException e) {
            LOG.add(id + " interrupted");
        } finally {
            if (!offered) {
                channel.tryOffer(config);
            }
            complete.set(true);
            channel.onLoaderDone();
        }
    }
}
