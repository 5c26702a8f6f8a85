package com.tapsdk.tapad;

import android.content.res.Resources;

/**
 * Sizes in dp to pixels of the screen.
 */
public final class DensityUtil {
    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
