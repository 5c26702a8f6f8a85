/*
 * Gives the media a handle on a loaded express feed ad; each method forwards to innerAd, which
 * builds the view and reports to the listener.
 */
package com.tapsdk.tapad.group.ads;

import android.view.View;

import com.tapsdk.tapad.group.DirichletAdNative;

/**
 * The media's handle on a loaded ExpressFeed ad.
 */
public final class DirichletExpressFeedAd {
    public final DirichletExpressFeedInnerAd innerAd;

    public DirichletExpressFeedAd(DirichletExpressFeedInnerAd innerAd) {
        this.innerAd = innerAd;
    }

    /**
     * Can be null when the adapter cannot build the view, so check it before adding it to a
     * layout.
     */
    public View getExpressAdView() {
        return innerAd.getExpressAdView();
    }

    public void dispose() {
        innerAd.dispose();
    }

    public void setExpressInteractionListener(DirichletAdNative.ExpressInteractionListener listener) {
        innerAd.setExpressInteractionListener(listener);
    }
}
