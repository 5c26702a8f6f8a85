package com.tapsdk.tapad.group.ads;

import android.view.View;
import android.view.ViewGroup;

import com.tapsdk.tapad.group.DirichletAdNative;

import java.util.List;

/**
 * The media's handle on a loaded NativeFeed ad: the ad's data for the media's own views, which it
 * registers for the ad's show and clicks.
 */
public final class DirichletNativeFeedAd {
    public final DirichletNativeFeedInnerAd innerAd;

    public DirichletNativeFeedAd(DirichletNativeFeedInnerAd innerAd) {
        this.innerAd = innerAd;
    }

    public String getTitle() {
        return innerAd.getTitle();
    }

    public String getDescription() {
        return innerAd.getDescription();
    }

    public String getButtonText() {
        return innerAd.getButtonText();
    }

    public String getIconUrl() {
        return innerAd.getIconUrl();
    }

    public String getImageUrl() {
        return innerAd.getImageUrl();
    }

    public View getAdView() {
        return innerAd.getAdView();
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, DirichletAdNative.NativeFeedInteractionListener listener) {
        innerAd.registerViewForInteraction(container, clickViews, listener);
    }

    public void destroy() {
        innerAd.destroy();
    }
}
