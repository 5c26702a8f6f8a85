package com.tapsdk.tapad.group.ads;

import com.tapsdk.tapad.AdBuilder;

/**
 * A ExpressFeed ad as a network adapter loaded it; the public DirichletExpressFeedAd wraps it.
 */
public abstract class DirichletExpressFeedInnerAd extends DirichletAd<DirichletExpressFeedInnerAd, DirichletExpressFeedInnerAd.Builder> {

    public abstract static class Builder extends AdBuilder<DirichletExpressFeedInnerAd, Builder> {
    }
}
