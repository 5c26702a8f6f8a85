package com.tapsdk.tapad.group.ads;

/**
 * The media's handle on a loaded ExpressFeed ad.
 */
public final class DirichletExpressFeedAd {
    public final DirichletExpressFeedInnerAd innerAd;

    public DirichletExpressFeedAd(DirichletExpressFeedInnerAd innerAd) {
        this.innerAd = innerAd;
    }
}
