/*
 * Plugs the TapAd core's splash request into TapTapADLoadRunnable: load reports the core's single
 * result through the Answer, and wrap places a loaded splash in TapTapADSplashInnerAd, which hooks
 * its bridge to the splash's events.
 */
package com.tapsdk.tapad.lib_tapadadapter;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapSplashAd;
import com.tapsdk.tapad.group.ads.DirichletSplashInnerAd;

/**
 * Loads one TapAd code bit's splash for the mediation (AdLoader finds it by name), in the
 * load's Activity.
 */
public final class TapTapADSplashLoadRunnable extends TapTapADLoadRunnable<DirichletSplashInnerAd, DirichletSplashInnerAd.Builder, TapSplashAd> {

    @Override
    protected void load(TapAdNative tapAdNative, AdRequest tapRequest, Answer<TapSplashAd> answer) {
        tapAdNative.loadSplashAd(tapRequest, new TapAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                // noAd logs and answers null, ending run's wait before the timeout.
                noAd(answer, code, message);
            }

            @Override
            public void onSplashAdLoad(TapSplashAd ad) {
                answer.onAnswer(ad);
            }
        });
    }

    @Override
    protected DirichletSplashInnerAd wrap(TapSplashAd tapAd) {
        // Built only after the channel takes the code bit.
        return new TapTapADSplashInnerAd(tapAd);
    }
}
