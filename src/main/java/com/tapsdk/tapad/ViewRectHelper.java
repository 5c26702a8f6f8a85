package com.tapsdk.tapad;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * Screen geometry for the exposure checks.
 */
public final class ViewRectHelper {
    /** Sets rect to the display's bounds; false when they are unknown. */
    public static boolean getDisplayRect(Context context, Rect rect) {
        DisplayMetrics metrics = context == null ? null : context.getResources().getDisplayMetrics();
        if (metrics == null || metrics.widthPixels <= 0 || metrics.heightPixels <= 0) {
            return false;
        }
        rect.set(0, 0, metrics.widthPixels, metrics.heightPixels);
        return true;
    }
}
