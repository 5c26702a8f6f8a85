/*
 * Plugs the TapAd core's banner request into TapTapADLoadRunnable: load reports the core's result
 * once through the Answer, and wrap puts a loaded banner under the mediation's banner type.
 */
package com.tapsdk.tapad.lib_tapadadapter;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapBannerAd;
import com.tapsdk.tapad.group.ads.DirichletBannerInnerAd;

/**
 * Loads one TapAd code bit's banner for the mediation (AdLoader finds it by name), in the
 * load's Activity.
 */
public final class TapTapADBannerLoadRunnable extends TapTapADLoadRunnable<DirichletBannerInnerAd, DirichletBannerInnerAd.Builder, TapBannerAd> {

    @Override
    protected void load(TapAdNative tapAdNative, AdRequest tapRequest, Answer<TapBannerAd> answer) {
        tapAdNative.loadBannerAd(tapRequest, new TapAdNative.BannerAdListener() {
            @Override
            public void onError(int code, String message) {
                // noAd logs the code and message and answers null, so run stops waiting at once
                // instead of running out the request timeout.
                noAd(answer, code, message);
            }

            @Override
            public void onBannerAdLoad(TapBannerAd ad) {
                // A loaded banner is answered as is; run then offers the code bit to its channel
                // and calls wrap only if the channel takes it.
                answer.onAnswer(ad);
            }
        });
    }

    @Override
    protected DirichletBannerInnerAd wrap(TapBannerAd tapAd) {
        return new TapTapADBannerInnerAd(tapAd);
    }
}
