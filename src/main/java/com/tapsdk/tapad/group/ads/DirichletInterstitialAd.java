package com.tapsdk.tapad.group.ads;

/**
 * The media's handle on a loaded Interstitial ad.
 */
public final class DirichletInterstitialAd {
    public final DirichletInterstitialInnerAd innerAd;

    public DirichletInterstitialAd(DirichletInterstitialInnerAd innerAd) {
        this.innerAd = innerAd;
    }
}
