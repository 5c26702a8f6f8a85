package com.tapsdk.tapad.lib_tapadadapter;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapRewardVideoAd;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoInnerAd;

/**
 * Loads one TapAd code bit's reward video for the mediation (AdLoader finds it by name); it
 * answers once the ad's material is on the device.
 */
public final class TapTapADRewardVideoLoadRunnable extends TapTapADLoadRunnable<DirichletRewardVideoInnerAd, DirichletRewardVideoInnerAd.Builder, TapRewardVideoAd> {

    @Override
    protected AdRequest.Builder tapRequest() {
        return super.tapRequest().withRewardName(request.rewardName).withRewardAmount(request.rewardAmount)
                .withExpressViewAcceptedSize(request.expressViewAcceptedWidth, request.expressViewAcceptedHeight);
    }

    @Override
    protected void load(TapAdNative tapAdNative, AdRequest tapRequest, Answer<TapRewardVideoAd> answer) {
        tapAdNative.loadRewardVideoAd(tapRequest, new TapAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                noAd(answer, code, message);
            }

            @Override
            public void onRewardVideoAdLoad(TapRewardVideoAd ad) {
                // answered once its material is on the device
            }

            @Override
            public void onRewardVideoCached(TapRewardVideoAd ad) {
                answer.onAnswer(ad);
            }
        });
    }

    @Override
    protected DirichletRewardVideoInnerAd wrap(TapRewardVideoAd tapAd) {
        return new TapTapADRewardVideoInnerAd(tapAd);
    }
}
