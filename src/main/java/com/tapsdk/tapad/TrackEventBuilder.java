package com.tapsdk.tapad;

/**
 * An event about an ad on its page.
 */
public final class TrackEventBuilder extends EventParamsBuilder {
}
