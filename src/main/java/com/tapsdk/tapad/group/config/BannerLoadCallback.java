/*
 * Adapts the generic AdLoadCallback for banner loads to the public BannerAdListener: failures pass
 * straight to onError, and a successful load is reported as one DirichletBannerAd.
 */
package com.tapsdk.tapad.group.config;

import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.ads.DirichletBannerAd;
import com.tapsdk.tapad.group.ads.DirichletBannerInnerAd;
import com.tapsdk.tapad.AdLoadCallback;

import java.util.List;

public final class BannerLoadCallback implements AdLoadCallback<DirichletBannerInnerAd> {

    public final DirichletAdNative.BannerAdListener listener;

    public BannerLoadCallback(DirichletAdNative.BannerAdListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onLoadFail(int code, String message) {
        this.listener.onError(code, message);
    }

    @Override
    public final void onLoadSuccess(List<DirichletBannerInnerAd> result) {
        // Only the first inner ad is wrapped and any others are ignored, so the list must hold at
        // least one element or get(0) throws.
        this.listener.onBannerAdLoad(new DirichletBannerAd(result.get(0)));
    }
}
