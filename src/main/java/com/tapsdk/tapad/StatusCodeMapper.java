package com.tapsdk.tapad;

/**
 * The 1-based states and statuses of the download views as 0-based case numbers.
 */
public final class StatusCodeMapper {
    public static int ordinal(int code) {
        return code - 1;
    }
}
