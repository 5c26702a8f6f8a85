package com.tapsdk.tapad.lib_tapadadapter;

import com.tapsdk.tapad.AdBuilder;
import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdManager;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapBiddingAd;
import com.tapsdk.tapad.group.AdLoadRunnable;
import com.tapsdk.tapad.group.ads.AbstractAdEventListener;
import com.tapsdk.tapad.group.ads.DirichletAd;
import com.tapsdk.tapad.group.utils.DirichletADLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Loads one TapAd code bit for the mediation (AdLoader finds each type's subclass by name). It
 * waits for the TapAd core's answer (at most the space's request timeout), offers the code bit to
 * its channel once, and adds the ad to the load's cache when the channel takes it; an ad the
 * channel does not take is told it lost.
 */
public abstract class TapTapADLoadRunnable<T extends DirichletAd<T, B>, B extends AdBuilder<T, B>, A extends TapBiddingAd>
        extends AdLoadRunnable<T, B> {

    /** What the TapAd core answered: the ad, or null for none. */
    protected interface Answer<A> {
        void onAnswer(A ad);
    }

    /** Asks the TapAd core for the code bit's ad; the answer comes once. */
    protected abstract void load(TapAdNative tapAdNative, AdRequest tapRequest, Answer<A> answer);

    /** The mediation's ad over the TapAd one. */
    protected abstract T wrap(A tapAd);

    /** The TapAd request for the code bit; a type adds what it needs. */
    protected AdRequest.Builder tapRequest() {
        return new AdRequest.Builder().withSpaceId(config.getNetworkSpaceId())
                .withUserId(request.userId).withMinaId(request.minaId);
    }

    /** Logs the TapAd core's "no ad" and answers none. */
    protected final void noAd(Answer<A> answer, int code, String message) {
        DirichletADLogger.i("TapAD 代码位 " + config.networkSpaceId + " 无广告：" + code + ", " + message);
        answer.onAnswer(null);
    }

    @Override
    public void run() {
        boolean offered = false;
        try {
            long start = System.currentTimeMillis();
            final CountDownLatch answered = new CountDownLatch(1);
            final Object[] loaded = new Object[1];
            load(TapAdManager.createAdNative(context), tapRequest().build(), ad -> {
                loaded[0] = ad;
                answered.countDown();
            });
            long timeout = config.getSpaceConfig() != null && config.getSpaceConfig().requestTimeout > 0 ? config.getSpaceConfig().requestTimeout : 20000L;
            answered.await(timeout, TimeUnit.MILLISECONDS);
            @SuppressWarnings("unchecked")
            A tapAd = (A) loaded[0];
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
            T ad = wrap(tapAd);
            ad.listener = new AbstractAdEventListener<T, B>() {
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
