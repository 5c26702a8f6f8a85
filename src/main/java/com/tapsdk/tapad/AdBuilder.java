package com.tapsdk.tapad;

import com.tapsdk.tapad.group.ads.DirichletAd;

/**
 * Builds the ads of one kind; it ties an ad type to its builder type in the loaders' generics.
 */
public abstract class AdBuilder<T extends DirichletAd<T, B>, B extends AdBuilder<T, B>> {
}
