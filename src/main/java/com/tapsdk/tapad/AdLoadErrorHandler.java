package com.tapsdk.tapad;

/**
 * Tells a load's listener why it failed: 20001 when the server had no ad, -1 otherwise.
 */
public final class AdLoadErrorHandler {
    public static void dispatch(Exception e, TapAdNative.LoadListener listener, long spaceId, TapAdType type) {
        if (listener == null) {
            return;
        }
        if (e instanceof NoAdException) {
            listener.onError(20001, "no ad for space " + spaceId);
        } else {
            listener.onError(-1, type.name() + " load failed: " + e.getMessage());
        }
    }
}
