/*
 * Signals, as an IOException, that free space is below the required space; the message gives both
 * values.
 */
package com.tapsdk.tapad;

import java.io.IOException;

public final class InsufficientSpaceException extends IOException {
    public InsufficientSpaceException(long requiredSpace, long freeSpace) {
        super("There is Free space less than Require space: " + freeSpace + " < " + requiredSpace);
    }
}
