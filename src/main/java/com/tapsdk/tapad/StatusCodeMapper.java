package com.tapsdk.tapad;

/**
 * Turns the 1-based states and statuses (button states 1..7, DownloadTask statuses 1..5) into the
 * 0-based cases the switches use, and a download event's type into its code.
 */
public final class StatusCodeMapper {
    public static int ordinal(int code) {
        return code - 1;
    }

    /** A DownloadEvent.Type's code (STARTED 0 .. CANCELED 7); -1 for anything else. */
    public static int toCode(Object type) {
        return type instanceof DownloadEvent.Type ? ((DownloadEvent.Type) type).ordinal() : -1;
    }
}
