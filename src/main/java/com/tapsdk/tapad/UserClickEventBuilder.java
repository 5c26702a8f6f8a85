package com.tapsdk.tapad;

/**
 * The user clicked an ad.
 */
public final class UserClickEventBuilder extends EventBuilder {
}
