package com.tapsdk.tapad;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Clips a view, and what it draws, to a rectangle with rounded corners.
 */
public final class ViewCorners {
    /** The corners' radius in dp. */
    public static void round(View view, float radiusDp) {
        final float radius = DensityUtil.dp2px(radiusDp);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }
}
