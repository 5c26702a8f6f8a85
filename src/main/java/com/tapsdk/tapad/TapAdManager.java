package com.tapsdk.tapad;

import android.content.Context;

/**
 * The TapAd core's entry: the config the TAP adapter started it with, and the loaders made from it.
 */
public final class TapAdManager {
    /** Set by the TAP adapter's init; null before it. */
    public static volatile TapAdConfig config;

    /** The result of a global config fetch. */
    public interface ConfigCallback extends RequestHandler.SuccessCallback<TapAdConfiguration> {
    }

    public static TapAdNative createAdNative(Context context) {
        return new AdDispatcher(context, config);
    }

    /**
     * Reports the media's user actions (null entries skipped) to the TapAd server in the
     * background; the callback hears the end of the task.
     */
    public static void reportUserActions(UserAction[] actions, TapAdManagerCallback callback) {
        new UserActionReporter().reportUserActions(actions, config, callback);
    }
}
