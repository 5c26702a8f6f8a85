package com.tapsdk.tapad;

/**
 * The clock the ads' validity is measured with.
 */
public final class TimeProvider {
    /** Now, ms since the epoch. */
    public static long now() {
        return System.currentTimeMillis();
    }
}
