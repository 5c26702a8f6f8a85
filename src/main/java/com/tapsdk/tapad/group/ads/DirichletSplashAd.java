/*
 * Gives the media a handle on a loaded splash; each method forwards to innerAd, which owns the
 * view and tells the listener of show, click, skip and time-over.
 */
package com.tapsdk.tapad.group.ads;

import android.view.View;
import android.view.ViewGroup;

import com.tapsdk.tapad.group.DirichletAdNative;

/**
 * The media's handle on a loaded Splash ad.
 */
public final class DirichletSplashAd {
    public final DirichletSplashInnerAd innerAd;

    public DirichletSplashAd(DirichletSplashInnerAd innerAd) {
        this.innerAd = innerAd;
    }

    public View getSplashView() {
        return innerAd.getSplashView();
    }

    /**
     * The splash fills the container and leaves it by itself on skip or time-over; dispose removes
     * it before then.
     */
    public void show(ViewGroup container) {
        innerAd.show(container);
    }

    public void dispose() {
        innerAd.dispose();
    }

    public void setSplashInteractionListener(DirichletAdNative.SplashInteractionListener listener) {
        innerAd.setSplashInteractionListener(listener);
    }
}
