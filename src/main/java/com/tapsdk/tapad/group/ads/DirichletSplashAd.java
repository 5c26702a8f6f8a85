package com.tapsdk.tapad.group.ads;

/**
 * The media's handle on a loaded Splash ad.
 */
public final class DirichletSplashAd {
    public final DirichletSplashInnerAd innerAd;

    public DirichletSplashAd(DirichletSplashInnerAd innerAd) {
        this.innerAd = innerAd;
    }
}
