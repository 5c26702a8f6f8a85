package com.tapsdk.tapad.lib_csjadapter;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.tapsdk.tapad.AdBuilder;
import com.tapsdk.tapad.group.AdLoadRunnable;
import com.tapsdk.tapad.group.ads.DirichletAd;
import com.tapsdk.tapad.group.utils.DirichletADLogger;
import com.tapsdk.tapad.lib_csjadapter.utils.Utils;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Loads a CSJ code bit's feed ads, as many as one load of the space delivers, and offers them to
 * the load, each as the inner ad that newAd makes of it (the ad types' runnables, found by name by
 * AdLoader, extend it). It blocks its loader thread until the CSJ SDK answers or the space's
 * request timeout passes; a load error, no ad or the timeout offer nothing. An ad's price is its
 * own CSJ bid for real-time bidding, else the code bit's price.
 */
public abstract class TapCSJLoadRunnable<T extends DirichletAd<T, B>, B extends AdBuilder<T, B>> extends AdLoadRunnable<T, B> {
    /** Used when the space config gives no request timeout. */
    private static final long DEFAULT_TIMEOUT_MS = 20000;

    /** The inner ad of the runnable's type for a loaded CSJ ad. */
    protected abstract T newAd(TTFeedAd feedAd);

    @Override
    public void run() {
        boolean offered = false;
        try {
            long start = System.currentTimeMillis();
            List<TTFeedAd> feedAds = load();
            // one offer per loader, ads or not: onLoaderDone matches it
            offered = true;
            boolean accepted = channel.tryOffer(config);
            for (TTFeedAd feedAd : feedAds) {
                if (!accepted) {
                    feedAd.loss((double) config.price, "1", "");
                    feedAd.destroy();
                } else {
                    fill(newAd(feedAd), Utils.getCSJPrice(feedAd), start);
                }
            }
        } catch (RuntimeException e) {
            DirichletADLogger.e("穿山甲代码位 " + config.networkSpaceId + " 加载失败：" + e);
        } finally {
            if (!offered) {
                channel.tryOffer(config);
            }
            complete.set(true);
            channel.onLoaderDone();
        }
    }

    /** Stands in the result once the loader stopped waiting: ads arriving later are destroyed. */
    private static final List<TTFeedAd> ABANDONED = Collections.emptyList();

    /** The loaded ads, none on an error or timeout. */
    private List<TTFeedAd> load() {
        CountDownLatch answered = new CountDownLatch(1);
        AtomicReference<List<TTFeedAd>> result = new AtomicReference<>();
        int count = config.spaceConfig != null ? config.spaceConfig.getAdsCount() : 1;
        AdSlot slot = new AdSlot.Builder().setCodeId(config.networkSpaceId).setAdCount(count).build();
        TTAdSdk.getAdManager().createAdNative(context).loadFeedAd(slot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                DirichletADLogger.e("穿山甲广告加载失败：" + config.networkSpaceId + "，" + code + ", " + message);
                answered.countDown();
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                if (ads != null && !result.compareAndSet(null, ads)) {
                    ads.forEach(TTFeedAd::destroy);
                }
                answered.countDown();
            }
        });
        long timeout = config.spaceConfig != null && config.spaceConfig.requestTimeout > 0 ? config.spaceConfig.requestTimeout : DEFAULT_TIMEOUT_MS;
        try {
            if (!answered.await(timeout, TimeUnit.MILLISECONDS)) {
                DirichletADLogger.e("穿山甲广告加载超时：" + config.networkSpaceId);
            }
        } catch (InterruptedException e) {
            // the load was delivered without this loader
            Thread.currentThread().interrupt();
        }
        List<TTFeedAd> loaded = result.getAndSet(ABANDONED);
        return loaded != null ? loaded : ABANDONED;
    }
}
