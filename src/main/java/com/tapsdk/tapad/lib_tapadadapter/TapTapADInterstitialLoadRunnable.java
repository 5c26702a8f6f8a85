/*
 * Plugs the TapAd core's interstitial request into TapTapADLoadRunnable; the core answers an
 * interstitial as a TapRewardVideoAd, which wrap places under the mediation's interstitial type.
 */
package com.tapsdk.tapad.lib_tapadadapter;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapRewardVideoAd;
import com.tapsdk.tapad.group.ads.DirichletInterstitialInnerAd;

/**
 * Loads one TapAd code bit's interstitial for the mediation (AdLoader finds it by name).
 */
public final class TapTapADInterstitialLoadRunnable extends TapTapADLoadRunnable<DirichletInterstitialInnerAd, DirichletInterstitialInnerAd.Builder, TapRewardVideoAd> {

    @Override
    protected void load(TapAdNative tapAdNative, AdRequest tapRequest, Answer<TapRewardVideoAd> answer) {
        tapAdNative.loadInterstitialAd(tapRequest, new TapAdNative.InterstitialAdListener() {
            @Override
            public void onError(int code, String message) {
                // noAd logs and answers null, ending run's wait before the timeout; no loss notice
                // is sent because there is no ad.
                noAd(answer, code, message);
            }

            @Override
            public void onInterstitialAdLoad(TapRewardVideoAd ad) {
                // The ad is answered as soon as it loads, with no wait for its material to be
                // cached.
                answer.onAnswer(ad);
            }
        });
    }

    @Override
    protected DirichletInterstitialInnerAd wrap(TapRewardVideoAd tapAd) {
        return new TapTapADInterstitialInnerAd(tapAd);
    }
}
