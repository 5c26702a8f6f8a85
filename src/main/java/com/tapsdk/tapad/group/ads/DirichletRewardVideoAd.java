/*
 * Gives the media a handle on a loaded reward video; DirichletAdNativeImpl.showRewardVideoAutoAd
 * calls show with its host activity as soon as the ad loads.
 */
package com.tapsdk.tapad.group.ads;

import android.app.Activity;

import com.tapsdk.tapad.group.DirichletAdNative;

/**
 * The media's handle on a loaded RewardVideo ad.
 */
public final class DirichletRewardVideoAd {
    public final DirichletRewardVideoInnerAd innerAd;

    public DirichletRewardVideoAd(DirichletRewardVideoInnerAd innerAd) {
        this.innerAd = innerAd;
    }

    public void show(Activity activity, DirichletAdNative.RewardVideoAutoAdListener listener) {
        innerAd.show(activity, listener);
    }
}
