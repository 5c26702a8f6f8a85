package com.tapsdk.tapad;

/**
 * The TapAd core's callbacks for the media.
 */
public final class TapAdManager {
    /** The result of a global config fetch. */
    public interface ConfigCallback extends RequestHandler.SuccessCallback<TapAdConfiguration> {
    }
}
