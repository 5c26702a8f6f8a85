/*
 * Makes new layout params each call that size a child to its RelativeLayout parent in both width
 * and height.
 */
package com.tapsdk.tapad;

import android.widget.RelativeLayout;

/**
 * Layout parameters that fill a RelativeLayout.
 */
public final class FullScreenParams {
    public static RelativeLayout.LayoutParams create() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }
}
