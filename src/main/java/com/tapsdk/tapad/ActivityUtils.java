package com.tapsdk.tapad;

import android.app.Activity;

/**
 * Activity checks.
 */
public final class ActivityUtils {
    /** A finishing activity counts as destroyed: no ad can be shown on it any more. */
    public static boolean isDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
