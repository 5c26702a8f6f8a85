package com.tapsdk.tapad.group.ads;

import com.tapsdk.tapad.AdBuilder;

/**
 * A Banner ad as a network adapter loaded it; the public DirichletBannerAd wraps it.
 */
public abstract class DirichletBannerInnerAd extends DirichletAd<DirichletBannerInnerAd, DirichletBannerInnerAd.Builder> {

    public abstract static class Builder extends AdBuilder<DirichletBannerInnerAd, Builder> {
    }
}
