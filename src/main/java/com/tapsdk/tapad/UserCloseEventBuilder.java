package com.tapsdk.tapad;

/**
 * The user closed an ad.
 */
public final class UserCloseEventBuilder extends EventBuilder {
}
