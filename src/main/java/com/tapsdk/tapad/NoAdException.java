package com.tapsdk.tapad;

/**
 * The ad server had no ad for the request.
 */
public final class NoAdException extends RuntimeException {
    public NoAdException(String message) {
        super(message);
    }
}
