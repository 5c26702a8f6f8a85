package com.tapsdk.tapad;

/**
 * Process-wide switches of the install code: DEBUG for extra checks, cachedFlag for a value read
 * once and kept; both are only read today.
 */
public final class ConfigFlags {
    public static volatile Boolean DEBUG = false;
    public static volatile Boolean cachedFlag = null;
}
