package com.tapsdk.tapad;

/**
 * The parameters of an ad request event.
 */
public final class AdRequestEventBuilder extends EventParamsBuilder {
}
