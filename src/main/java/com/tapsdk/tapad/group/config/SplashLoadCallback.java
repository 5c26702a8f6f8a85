/*
 * Adapts the generic AdLoadCallback for splash loads to SplashAdListener: failures pass straight
 * to onError, and a successful load is reported as one DirichletSplashAd.
 */
package com.tapsdk.tapad.group.config;

import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.ads.DirichletSplashAd;
import com.tapsdk.tapad.group.ads.DirichletSplashInnerAd;
import com.tapsdk.tapad.AdLoadCallback;

import java.util.List;

public final class SplashLoadCallback implements AdLoadCallback<DirichletSplashInnerAd> {

    public final DirichletAdNative.SplashAdListener listener;

    public SplashLoadCallback(DirichletAdNative.SplashAdListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onLoadFail(int code, String message) {
        this.listener.onError(code, message);
    }

    @Override
    public final void onLoadSuccess(List<DirichletSplashInnerAd> result) {
        // Only the first inner ad is wrapped and any others are ignored, so the list must hold at
        // least one element or get(0) throws.
        this.listener.onSplashAdLoad(new DirichletSplashAd(result.get(0)));
    }
}
