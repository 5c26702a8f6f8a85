/*
 * Plugs the TapAd core's express feed request into TapTapADLoadRunnable: load reports the core's
 * single result through the Answer, and wrap places a loaded ad in TapTapADExpressFeedInnerAd,
 * whose constructor hooks its bridge to the TapAd ad's interaction events.
 */
package com.tapsdk.tapad.lib_tapadadapter;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapExpressFeedAd;
import com.tapsdk.tapad.group.ads.DirichletExpressFeedInnerAd;

/**
 * Loads one TapAd code bit's express feed ad for the mediation (AdLoader finds it by name), in
 * the load's Activity.
 */
public final class TapTapADExpressFeedLoadRunnable extends TapTapADLoadRunnable<DirichletExpressFeedInnerAd, DirichletExpressFeedInnerAd.Builder, TapExpressFeedAd> {

    @Override
    protected void load(TapAdNative tapAdNative, AdRequest tapRequest, Answer<TapExpressFeedAd> answer) {
        tapAdNative.loadExpressFeedAd(tapRequest, new TapAdNative.ExpressFeedAdListener() {
            @Override
            public void onError(int code, String message) {
                // An error answers null through noAd, which releases run's wait early; run then
                // offers the code bit and returns without an ad.
                noAd(answer, code, message);
            }

            @Override
            public void onExpressFeedAdLoad(TapExpressFeedAd ad) {
                answer.onAnswer(ad);
            }
        });
    }

    @Override
    protected DirichletExpressFeedInnerAd wrap(TapExpressFeedAd tapAd) {
        // The wrapper is built only after the channel has taken the code bit.
        return new TapTapADExpressFeedInnerAd(tapAd);
    }
}
