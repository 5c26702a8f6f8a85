package com.tapsdk.tapad;

/**
 * The values of an int-coded enum, which run from 1 (as StatusCodeMapper codes them).
 */
public final class EnumOrdinals {
    /** {1, ..., n}. */
    public static int[] of(int n) {
        int[] values = new int[n];
        for (int i = 0; i < n; i++) {
            values[i] = i + 1;
        }
        return values;
    }
}
