package com.tapsdk.tapad.lib_tapadadapter;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdManager;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapExpressFeedAd;
import com.tapsdk.tapad.group.AdLoadRunnable;
import com.tapsdk.tapad.group.ads.AbstractAdEventListener;
import com.tapsdk.tapad.group.ads.DirichletExpressFeedInnerAd;
import com.tapsdk.tapad.group.utils.DirichletADLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Loads one TapAd code bit's express feed ad for the mediation (AdLoader finds it by name), in
 * the load's Activity. It waits for the TapAd core's answer (at most the space's request timeout),
 * offers the code bit to its channel once, and adds the ad to the load's cache when the channel
 * takes it.
 */
public final class TapTapADExpressFeedLoadRunnable extends AdLoadRunnable<DirichletExpressFeedInnerAd, DirichletExpressFeedInnerAd.Builder> {

    @Override
    public void run() {
        boolean offered = false;
        try {
            long start = System.currentTimeMillis();
            AdRequest tapRequest = new AdRequest.Builder().withSpaceId(config.getNetworkSpaceId())
                    .withUserId(request.userId).withMinaId(request.minaId).build();
            final CountDownLatch answered = new CountDownLatch(1);
            final TapExpressFeedAd[] loaded = new TapExpressFeedAd[1];
            TapAdManager.createAdNative(context).loadExpressFeedAd(tapRequest, new TapAdNative.ExpressFeedAdListener() {
                @Override
                public void onError(int code, String message) {
                    DirichletADLogger.i("TapAD 代码位 " + config.networkSpaceId + " 无广告：" + code + ", " + message);
                    answered.countDown();
                }

                @Override
                public void onExpressFeedAdLoad(TapExpressFeedAd ad) {
                    loaded[0] = ad;
                    answered.countDown();
                }
            });
            long timeout = config.getSpaceConfig() != null && config.getSpaceConfig().requestTimeout > 0 ? config.getSpaceConfig().requestTimeout : 20000L;
            answered.await(timeout, TimeUnit.MILLISECONDS);
            TapExpressFeedAd tapAd = loaded[0];
            offered = true;
            boolean taken = channel.tryOffer(config);
            if (tapAd == null) {
                return;
            }
            if (!taken) {
                Map<String, Object> extra = new HashMap<>();
                extra.put("lose_reason", 1);
                tapAd.sendLossNotification(extra);
                return;
            }
            TapTapADExpressFeedInnerAd ad = new TapTapADExpressFeedInnerAd(tapAd);
            ad.listener = new AbstractAdEventListener<DirichletExpressFeedInnerAd, DirichletExpressFeedInnerAd.Builder>() {
            };
            fill(ad, tapAd.getPrice(), start);
        } catch (InterruptedException e) {
            // the load was delivered without this code bit
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            DirichletADLogger.e("TapAD 代码位 " + config.networkSpaceId + " 加载失败：" + e);
        } finally {
            if (!offered) {
                channel.tryOffer(config);
            }
            complete.set(true);
            channel.onLoaderDone();
        }
    }
}
