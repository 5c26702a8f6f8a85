package com.tapsdk.tapad.internal.ui.views.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The ad page's video; it tells its listener when its window is shown or hidden.
 */
public final class AvatarSurfaceView extends VideoView {
    private VisibilityListener visibilityListener;

    public interface VisibilityListener {
        void onWindowShown();

        void onWindowHidden();
    }

    public AvatarSurfaceView(Context context) {
        super(context);
    }

    public AvatarSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVisibilityListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        VisibilityListener listener = visibilityListener;
        if (listener == null) {
            return;
        }
        if (visibility == VISIBLE) {
            listener.onWindowShown();
        } else {
            listener.onWindowHidden();
        }
    }

    /** Stops the video and lets go of its player. */
    public void release() {
        stopPlayback();
    }
}
