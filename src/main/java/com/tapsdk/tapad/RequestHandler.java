package com.tapsdk.tapad;

/**
 * The TapAd core's request results.
 */
public final class RequestHandler {
    public interface SuccessCallback<T> {
        void onSuccess(T result);

        void onError(Exception e);
    }
}
