package com.tapsdk.tapad.group.ads;

import android.view.View;

import com.tapsdk.tapad.AdBuilder;
import com.tapsdk.tapad.group.DirichletAdNative;

/**
 * A ExpressFeed ad as a network adapter loaded it; the public DirichletExpressFeedAd wraps it.
 */
public abstract class DirichletExpressFeedInnerAd extends DirichletAd<DirichletExpressFeedInnerAd, DirichletExpressFeedInnerAd.Builder> {

    /** The ad's view, which the media adds to its layout; null when it cannot be built. */
    public abstract View getExpressAdView();

    /** Takes the view off the screen and releases it. */
    public abstract void dispose();

    public abstract void setExpressInteractionListener(DirichletAdNative.ExpressInteractionListener listener);

    public abstract static class Builder extends AdBuilder<DirichletExpressFeedInnerAd, Builder> {
    }
}
