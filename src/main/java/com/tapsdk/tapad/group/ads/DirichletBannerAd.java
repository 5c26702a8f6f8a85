package com.tapsdk.tapad.group.ads;

/**
 * The media's handle on a loaded Banner ad.
 */
public final class DirichletBannerAd {
    public final DirichletBannerInnerAd innerAd;

    public DirichletBannerAd(DirichletBannerInnerAd innerAd) {
        this.innerAd = innerAd;
    }
}
