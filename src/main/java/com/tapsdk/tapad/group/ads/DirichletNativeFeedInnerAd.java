package com.tapsdk.tapad.group.ads;

import android.view.View;
import android.view.ViewGroup;

import com.tapsdk.tapad.AdBuilder;
import com.tapsdk.tapad.group.DirichletAdNative;

import java.util.List;

/**
 * A NativeFeed ad as a network adapter loaded it; the public DirichletNativeFeedAd wraps it.
 */
public abstract class DirichletNativeFeedInnerAd extends DirichletAd<DirichletNativeFeedInnerAd, DirichletNativeFeedInnerAd.Builder> {

    public abstract String getTitle();

    public abstract String getDescription();

    public abstract String getButtonText();

    /** The icon's URL; "" when the ad has none. */
    public abstract String getIconUrl();

    /** The ad's picture (a video ad's cover) URL; "" when it has none. */
    public abstract String getImageUrl();

    /** The view that plays the ad's video, for the media to place; null when it has none. */
    public abstract View getAdView();

    /**
     * The media's container, which shows the ad's data, counts the show once it is on screen; a
     * click on one of clickViews counts a click. The listener hears both.
     */
    public abstract void registerViewForInteraction(ViewGroup container, List<View> clickViews, DirichletAdNative.NativeFeedInteractionListener listener);

    public abstract static class Builder extends AdBuilder<DirichletNativeFeedInnerAd, Builder> {
    }
}
