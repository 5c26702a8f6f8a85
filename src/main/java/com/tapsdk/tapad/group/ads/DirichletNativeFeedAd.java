package com.tapsdk.tapad.group.ads;

/**
 * The media's handle on a loaded NativeFeed ad.
 */
public final class DirichletNativeFeedAd {
    public final DirichletNativeFeedInnerAd innerAd;

    public DirichletNativeFeedAd(DirichletNativeFeedInnerAd innerAd) {
        this.innerAd = innerAd;
    }
}
