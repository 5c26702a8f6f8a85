package com.tapsdk.tapad.group.ads;

import com.tapsdk.tapad.AdBuilder;

/**
 * A Interstitial ad as a network adapter loaded it; the public DirichletInterstitialAd wraps it.
 */
public abstract class DirichletInterstitialInnerAd extends DirichletAd<DirichletInterstitialInnerAd, DirichletInterstitialInnerAd.Builder> {

    public abstract static class Builder extends AdBuilder<DirichletInterstitialInnerAd, Builder> {
    }
}
