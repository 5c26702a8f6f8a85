/*
 * Gives the media a handle on a loaded banner that hides the adapter's type; every method forwards
 * straight to innerAd, so the placement, release and listener rules are those of
 * DirichletBannerInnerAd.
 */
package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.view.View;

import com.tapsdk.tapad.group.DirichletAdNative;

/**
 * The media's handle on a loaded Banner ad.
 */
public final class DirichletBannerAd {
    public final DirichletBannerInnerAd innerAd;

    /**
     * innerAd is never checked, so a null one fails at the first forwarded call.
     */
    public DirichletBannerAd(DirichletBannerInnerAd innerAd) {
        this.innerAd = innerAd;
    }

    public View getBannerView() {
        return innerAd.getBannerView();
    }

    public void show(Activity activity, int align, int padding) {
        innerAd.show(activity, align, padding);
    }

    public void dispose() {
        innerAd.dispose();
    }

    public void setBannerInteractionListener(DirichletAdNative.BannerInteractionListener listener) {
        innerAd.setBannerInteractionListener(listener);
    }
}
