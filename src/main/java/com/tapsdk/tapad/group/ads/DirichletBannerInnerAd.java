package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.view.View;

import com.tapsdk.tapad.AdBuilder;
import com.tapsdk.tapad.group.DirichletAdNative;

/**
 * A Banner ad as a network adapter loaded it; the public DirichletBannerAd wraps it.
 */
public abstract class DirichletBannerInnerAd extends DirichletAd<DirichletBannerInnerAd, DirichletBannerInnerAd.Builder> {

    /** The banner's view, for a media that places it itself; null when it cannot be built. */
    public abstract View getBannerView();

    /** Adds the banner to the activity's content: align 0 at the top, else at the bottom, padding in px. */
    public abstract void show(Activity activity, int align, int padding);

    /** Takes the banner off the screen and releases it. */
    public abstract void dispose();

    public abstract void setBannerInteractionListener(DirichletAdNative.BannerInteractionListener listener);

    public abstract static class Builder extends AdBuilder<DirichletBannerInnerAd, Builder> {
    }
}
