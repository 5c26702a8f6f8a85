package com.tapsdk.tapad.group.ads;

import com.tapsdk.tapad.AdBuilder;

/**
 * A Splash ad as a network adapter loaded it; the public DirichletSplashAd wraps it.
 */
public abstract class DirichletSplashInnerAd extends DirichletAd<DirichletSplashInnerAd, DirichletSplashInnerAd.Builder> {

    public abstract static class Builder extends AdBuilder<DirichletSplashInnerAd, Builder> {
    }
}
