package com.tapsdk.tapad.group.ads;

import android.view.View;
import android.view.ViewGroup;

import com.tapsdk.tapad.AdBuilder;
import com.tapsdk.tapad.group.DirichletAdNative;

/**
 * A Splash ad as a network adapter loaded it; the public DirichletSplashAd wraps it.
 */
public abstract class DirichletSplashInnerAd extends DirichletAd<DirichletSplashInnerAd, DirichletSplashInnerAd.Builder> {

    /** The splash's view, for a media that places it itself; null when it cannot be built. */
    public abstract View getSplashView();

    /** Puts the splash over the whole container; it leaves it by itself on skip or time-over. */
    public abstract void show(ViewGroup container);

    /** Takes the splash off the screen and releases it. */
    public abstract void dispose();

    public abstract void setSplashInteractionListener(DirichletAdNative.SplashInteractionListener listener);

    public abstract static class Builder extends AdBuilder<DirichletSplashInnerAd, Builder> {
    }
}
