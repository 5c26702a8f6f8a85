package com.tapsdk.tapad;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Sizes in dp to pixels of the screen.
 */
public final class DensityUtil {
    /** The screen's size in px, as measureScreen last found it. */
    public static int screenWidth;
    public static int screenHeight;

    public static void measureScreen(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
