/*
 * Adapts the generic AdLoadCallback for interstitial loads to InterstitialAdListener: failures
 * pass straight to onError, and a successful load is reported as one DirichletInterstitialAd.
 */
package com.tapsdk.tapad.group.config;

import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.ads.DirichletInterstitialAd;
import com.tapsdk.tapad.group.ads.DirichletInterstitialInnerAd;
import com.tapsdk.tapad.AdLoadCallback;

import java.util.List;

public final class InterstitialLoadCallback implements AdLoadCallback<DirichletInterstitialInnerAd> {

    public final DirichletAdNative.InterstitialAdListener listener;

    public InterstitialLoadCallback(DirichletAdNative.InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onLoadFail(int code, String message) {
        this.listener.onError(code, message);
    }

    @Override
    public final void onLoadSuccess(List<DirichletInterstitialInnerAd> result) {
        // Only the first inner ad is wrapped and any others are ignored, so the list must hold at
        // least one element or get(0) throws.
        this.listener.onInterstitialAdLoad(new DirichletInterstitialAd(result.get(0)));
    }
}
