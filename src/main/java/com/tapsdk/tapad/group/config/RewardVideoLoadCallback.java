/*
 * Adapts the generic AdLoadCallback for reward video loads to RewardVideoAdListener: failures pass
 * straight to onError, and a successful load is reported as one DirichletRewardVideoAd.
 */
package com.tapsdk.tapad.group.config;

import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoAd;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoInnerAd;
import com.tapsdk.tapad.AdLoadCallback;

import java.util.List;

public final class RewardVideoLoadCallback implements AdLoadCallback<DirichletRewardVideoInnerAd> {

    public final DirichletAdNative.RewardVideoAdListener listener;

    public RewardVideoLoadCallback(DirichletAdNative.RewardVideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onLoadFail(int code, String message) {
        this.listener.onError(code, message);
    }

    @Override
    public final void onLoadSuccess(List<DirichletRewardVideoInnerAd> result) {
        // Only the first inner ad is wrapped and any others are ignored, so the list must hold at
        // least one element or get(0) throws.
        this.listener.onRewardVideoAdLoad(new DirichletRewardVideoAd(result.get(0)));
    }
}
