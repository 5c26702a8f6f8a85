package com.tapsdk.tapad.feed;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.tapsdk.tapad.VideoPlayer;
import com.tapsdk.tapad.VideoSurfaceListener;

/**
 * The express feed ad's video, 16:9 on black: a TextureView whose surface VideoSurfaceListener
 * hands to the player. The video plays once both its source and the surface are there; the
 * video layer (the TextureView) fades in when the video starts and is hidden when the surface
 * goes.
 */
public final class ExpressAdVideoView extends FrameLayout implements VideoPlayer.Listener {
    public final TextureView textureView;
    public final View videoLayer;
    public final VideoPlayer player = new VideoPlayer(this);
    /** The video's file or URL; null until set. */
    public String videoSource;
    public boolean videoLayerShown;

    public ExpressAdVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(new VideoSurfaceListener(this));
        videoLayer = textureView;
        videoLayer.setAlpha(0);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The video to play: now when the surface is there, else when it comes. */
    public void setVideo(String source) {
        videoSource = source;
        if (player.surface != null) {
            startPlayback(source);
        }
    }

    public void startPlayback(String source) {
        videoSource = source;
        player.play(source);
    }

    @Override
    public void onVideoStart() {
        videoLayerShown = true;
        videoLayer.animate().alpha(1f).setDuration(200);
    }

    /** Stops the video and lets go of the player's MediaPlayer and surface. */
    public void release() {
        player.release();
        videoLayer.animate().cancel();
        videoLayer.setAlpha(0);
        videoLayerShown = false;
    }

    /** Off the window the TextureView's surface goes (VideoSurfaceListener): the video stops with it. */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        player.stop();
    }

    /** As wide as it is given, 9/16 of that high. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width * 9 / 16, MeasureSpec.EXACTLY));
    }
}
