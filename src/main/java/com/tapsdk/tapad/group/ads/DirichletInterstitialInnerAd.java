package com.tapsdk.tapad.group.ads;

import android.app.Activity;

import com.tapsdk.tapad.AdBuilder;
import com.tapsdk.tapad.group.DirichletAdNative;

/**
 * A Interstitial ad as a network adapter loaded it; the public DirichletInterstitialAd wraps it.
 */
public abstract class DirichletInterstitialInnerAd extends DirichletAd<DirichletInterstitialInnerAd, DirichletInterstitialInnerAd.Builder> {

    /** Shows the ad over the activity and reports to the listener. */
    public abstract void show(Activity activity, DirichletAdNative.InterstitialInteractionListener listener);

    public abstract static class Builder extends AdBuilder<DirichletInterstitialInnerAd, Builder> {
    }
}
