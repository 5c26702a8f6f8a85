package com.tapsdk.tapad;

/**
 * An ad was shown long and visibly enough to count.
 */
public final class ExposureValidEventBuilder extends EventBuilder {
}
