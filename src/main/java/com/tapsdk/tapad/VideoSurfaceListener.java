/*
 * Connects the SurfaceTexture lifecycle of an express feed ad's TextureView to its video player.
 * When a surface becomes available, it goes to the player, and playback restarts if a source is
 * set but the video layer is not shown. When the surface is destroyed, the player's surface is
 * released and cleared, the video layer is hidden and the shown flag is reset, which lets the next
 * available surface restart playback.
 */
package com.tapsdk.tapad;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import androidx.annotation.NonNull;

import com.tapsdk.tapad.feed.ExpressAdVideoView;

public final class VideoSurfaceListener implements TextureView.SurfaceTextureListener {
    public final ExpressAdVideoView view;

    public VideoSurfaceListener(ExpressAdVideoView adView) {
        this.view = adView;
    }

    @Override
    public void onSurfaceTextureAvailable(
            @NonNull SurfaceTexture surfaceTexture, int width, int height) {
        final VideoPlayer player = view.player;
        // With no player yet, the new surface is not stored anywhere, and no playback starts.
        if (player != null) {
            player.setSurfaceTexture(surfaceTexture);
            // 已有视频源且画面尚未显示时，重新开始播放
            if (view.videoSource != null && !view.videoLayerShown) {
                view.startPlayback(view.videoSource);
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
        // All failures during teardown are swallowed, so this callback never throws back into the
        // TextureView.
        try {
            final VideoPlayer player = view.player;
            if (player != null && player.surface != null) {
                try {
                    player.surface.release();
                } catch (Throwable t) {
                    // ignore
                }
                player.surface = null;
            }
            // Any pending fade animation is cancelled before alpha is set to 0; otherwise it could
            // make the layer visible again.
            view.videoLayer.animate().cancel();
            view.videoLayer.setAlpha(0);
            view.videoLayerShown = false;
        } catch (Throwable t) {
            // ignore
        }
        // By the SurfaceTextureListener contract, returning false means the TextureView does not
        // release the SurfaceTexture itself after this call.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {

    }
}
