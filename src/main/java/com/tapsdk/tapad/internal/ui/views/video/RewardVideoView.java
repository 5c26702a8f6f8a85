/*
 * Holds one AvatarSurfaceView that fills a black frame, and callers reach the video through
 * surfaceView, which every constructor sets.
 */
package com.tapsdk.tapad.internal.ui.views.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * The ad page's video area: the video, centred on black.
 */
public final class RewardVideoView extends FrameLayout {
    public AvatarSurfaceView surfaceView;

    public RewardVideoView(Context context) {
        // Both constructors run the two-argument one, so views built in code and views inflated
        // from XML get the same child.
        this(context, null);
    }

    public RewardVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        surfaceView = new AvatarSurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }
}
