/*
 * Gives the media a handle on a loaded interstitial; show hands the activity and listener to
 * innerAd, which reports show, click, close, or an error when it cannot show.
 */
package com.tapsdk.tapad.group.ads;

import android.app.Activity;

import com.tapsdk.tapad.group.DirichletAdNative;

/**
 * The media's handle on a loaded Interstitial ad.
 */
public final class DirichletInterstitialAd {
    public final DirichletInterstitialInnerAd innerAd;

    public DirichletInterstitialAd(DirichletInterstitialInnerAd innerAd) {
        this.innerAd = innerAd;
    }

    public void show(Activity activity, DirichletAdNative.InterstitialInteractionListener listener) {
        innerAd.show(activity, listener);
    }
}
