package com.tapsdk.tapad;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;

import com.tapsdk.tapad.log.TapADLogger;

/**
 * Plays one video, looping, with Android's MediaPlayer on the Surface of a TextureView's
 * SurfaceTexture. The surface may come before or after the video; its listener hears when the
 * video starts.
 */
public final class VideoPlayer {
    /** Hears the player on the main thread. */
    public interface Listener {
        void onVideoStart();
    }

    public final Listener listener;
    /** The surface the video is drawn on; null until a texture comes and after it went. */
    public Surface surface;
    public MediaPlayer mediaPlayer;

    public VideoPlayer(Listener listener) {
        this.listener = listener;
    }

    /** The video is drawn on this texture from now on. */
    public void setSurfaceTexture(SurfaceTexture texture) {
        if (surface != null) {
            surface.release();
        }
        surface = new Surface(texture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    /** Plays the file or URL from its start, in place of what played before. */
    public void play(String source) {
        stop();
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        try {
            player.setDataSource(source);
            player.setSurface(surface);
            player.setLooping(true);
            player.setOnPreparedListener(prepared -> {
                if (prepared == mediaPlayer) {
                    prepared.start();
                    listener.onVideoStart();
                }
            });
            player.setOnErrorListener((failed, what, extra) -> {
                TapADLogger.e("video error " + what + "/" + extra + ": " + source);
                return true;
            });
            player.prepareAsync();
        } catch (Exception e) {
            TapADLogger.e("video not played: " + source, e);
            stop();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /** Stops the video and lets go of its MediaPlayer; the surface stays. */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /** Stops the video and lets go of the surface too. */
    public void release() {
        stop();
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }
}
