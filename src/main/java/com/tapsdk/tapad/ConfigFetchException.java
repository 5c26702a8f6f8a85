package com.tapsdk.tapad;

import java.io.IOException;

/**
 * A server answered with an HTTP status other than 2xx.
 */
public final class ConfigFetchException extends IOException {
    public final int statusCode;

    public ConfigFetchException(int statusCode, String message) {
        super("HTTP " + statusCode + (message == null || message.isEmpty() ? "" : " " + message));
        this.statusCode = statusCode;
    }
}
