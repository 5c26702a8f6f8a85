package com.tapsdk.tapad.lib_csjadapter;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.tapsdk.tapad.group.AdLoadRunnable;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoInnerAd;
import com.tapsdk.tapad.group.utils.DirichletADLogger;
import com.tapsdk.tapad.lib_csjadapter.utils.Utils;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Loads one CSJ feed ad for a RewardVideo code bit (AdLoader finds this class by name) and offers
 * it to the load as a TapCSJRewardNativeInnerAd. It blocks its loader thread until the CSJ SDK
 * answers or the space's request timeout passes; a load error, no ad or the timeout offer nothing.
 * Its price is the CSJ ad's own bid for real-time bidding, else the code bit's price.
 */
public final class TapCSJRewardVideoLoadRunnable extends AdLoadRunnable<DirichletRewardVideoInnerAd, DirichletRewardVideoInnerAd.Builder> {
    /** Used when the space config gives no request timeout. */
    private static final long DEFAULT_TIMEOUT_MS = 20000;

    @Override
    public void run() {
        boolean offered = false;
        try {
            long start = System.currentTimeMillis();
            TTFeedAd feedAd = load();
            // one offer per loader, ad or not: onLoaderDone matches it
            offered = true;
            boolean accepted = channel.tryOffer(config);
            if (feedAd == null) {
                return;
            }
            if (!accepted) {
                feedAd.loss((double) config.price, "1", "");
                feedAd.destroy();
                return;
            }
            TapCSJRewardNativeInnerAd ad = new TapCSJRewardNativeInnerAd(feedAd);
            fill(ad, Utils.getCSJPrice(feedAd), start);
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

    /** Stands in the result once the loader stopped waiting: an ad arriving later is destroyed. */
    private static final Object ABANDONED = new Object();

    /** The loaded ad, or null. */
    private TTFeedAd load() {
        CountDownLatch answered = new CountDownLatch(1);
        AtomicReference<Object> result = new AtomicReference<>();
        AdSlot slot = new AdSlot.Builder().setCodeId(config.networkSpaceId).setAdCount(1).build();
        TTAdSdk.getAdManager().createAdNative(context).loadFeedAd(slot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                DirichletADLogger.e("穿山甲广告加载失败：" + config.networkSpaceId + "，" + code + ", " + message);
                answered.countDown();
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                if (ads != null && !ads.isEmpty() && !result.compareAndSet(null, ads.get(0))) {
                    ads.get(0).destroy();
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
        Object loaded = result.getAndSet(ABANDONED);
        return loaded instanceof TTFeedAd ? (TTFeedAd) loaded : null;
    }
}
