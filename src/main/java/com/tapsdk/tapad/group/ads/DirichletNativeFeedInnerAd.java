package com.tapsdk.tapad.group.ads;

import com.tapsdk.tapad.AdBuilder;

/**
 * A NativeFeed ad as a network adapter loaded it; the public DirichletNativeFeedAd wraps it.
 */
public abstract class DirichletNativeFeedInnerAd extends DirichletAd<DirichletNativeFeedInnerAd, DirichletNativeFeedInnerAd.Builder> {

    public abstract static class Builder extends AdBuilder<DirichletNativeFeedInnerAd, Builder> {
    }
}
