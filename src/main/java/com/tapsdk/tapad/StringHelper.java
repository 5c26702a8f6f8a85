package com.tapsdk.tapad;

/**
 * String clean-up for device ids.
 */
public final class StringHelper {
    /** Trimmed; "" for null and for ids of zeros and dashes only (an id the device withholds). */
    public static String normalize(String value) {
        if (value == null) return "";
        String trimmed = value.trim();
        return trimmed.replace("0", "").replace("-", "").isEmpty() ? "" : trimmed;
    }
}
