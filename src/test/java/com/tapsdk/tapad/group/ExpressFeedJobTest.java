/*
 * Runs one express feed ad from space 1016 through load, display, video, click and dispose against
 * StandInServer. The load listener keeps the first ad and sends its callbacks into heard. The test
 * itself adds the ad's view to AppActivity's content, because display starts only once the view is
 * laid out. Video playback is driven by calling the TextureView's surface listener by hand and
 * checking the player, its surface and the video layer after each call. The click's download is
 * cancelled before dispose so that process-wide download state does not carry into later tests.
 */
package com.tapsdk.tapad.group;

import static com.tapsdk.tapad.JobTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cocos.game.AppActivity;
import com.cocos.game.Start;
import com.tapsdk.tapad.DownloadTask;
import com.tapsdk.tapad.JobTests;
import com.tapsdk.tapad.R;
import com.tapsdk.tapad.feed.ExpressAdVideoView;
import com.tapsdk.tapad.feed.ExpressAdView;
import com.tapsdk.tapad.group.ads.DirichletExpressFeedAd;
import com.tapsdk.tapad.group.config.DirichletAdManager2;
import com.tapsdk.tapad.internal.ui.views.TapAdAppIconView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.AdRoutes;
import server.StandInServer;

/**
 * Job 16, express feed: an ad of the stand-in's space 1016 loaded through the mediation and the
 * TapAd network, its view added to AppActivity's content: title, icon, video and button; its
 * video plays on the surface VideoSurfaceListener hands over; exposure, click, dispose.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExpressFeedJobTest {
    private final StandInServer server = new StandInServer();
    private final List<String> heard = new ArrayList<>();
    /**
     * Set only by the load listener; stays null if the load fails.
     */
    private DirichletExpressFeedAd ad;

    @Before
    public void start() throws Exception {
        AdRoutes.register(server);
        System.setProperty("sdk.server", server.start(0));
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("sdk.server");
    }

    private int served(String path) {
        return JobTests.served(server, path);
    }

    @Test
    public void expressFeedLoadsShowsItsViewPlaysItsVideoAndIsDisposed() throws Exception {
        AppActivity activity = JobTests.initAds();

        DirichletAdRequest request = new DirichletAdRequest.Builder().withSpaceId(1016).build();
        DirichletAdManager2.getInstance().loadNativeExpressAdAsync(activity, request, new DirichletAdNative.NativeExpressAdListener() {
            @Override
            public void onExpressFeedAdLoad(List<DirichletExpressFeedAd> ads) {
                // Only the first ad of the list is used by the test.
                ad = ads.get(0);
                ad.setExpressInteractionListener(new DirichletAdNative.ExpressInteractionListener() {
                    @Override public void onAdShow() { heard.add("show"); }
                    @Override public void onAdClick() { heard.add("click"); }
                    @Override public void onAdClose() { heard.add("close"); }
                });
            }

            @Override
            public void onError(int code, String message) {
                heard.add("error " + code + " " + message);
            }
        });
        await(() -> ad != null || !heard.isEmpty());
        assertNotNull(String.valueOf(heard), ad);

        // the media adds the view to its layout: it is exposed once laid out
        ExpressAdView view = (ExpressAdView) ad.getExpressAdView();
        FrameLayout content = activity.findViewById(android.R.id.content);
        // Full width, wrap height: the video's height is then derived from its width.
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        await(() -> served("/monitor/view") == 1);
        assertEquals(List.of("show"), heard);
        assertEquals("演示游戏", ((TextView) view.findViewById(R.id.tapad_express_title)).getText().toString());
        TextView button = view.findViewById(R.id.tapad_express_btn);
        assertTrue(button.getText().toString(), button.getText().toString().startsWith("下载（"));
        TapAdAppIconView icon = view.findViewById(R.id.tapad_express_icon);
        // The icon counts as loaded once its drawable is a BitmapDrawable.
        await(() -> icon.appIconView.getDrawable() instanceof BitmapDrawable);
        // A second of main-looper time passes before the exposure monitor is expected.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        await(() -> served("/monitor/exposure") == 1);

        // the surface's arrival starts the video (its file on the device), its loss releases the surface
        ExpressAdVideoView video = view.findViewById(R.id.tapad_express_video);
        // 16:9 from the width with integer division; for example, a width of 1000 gives 562.
        assertEquals(video.getWidth() * 9 / 16, video.getHeight());
        Start.shot(activity, "target/express.png");
        // ShadowMediaPlayer only accepts a data source with registered media info. This one gets
        // 8000 ms of duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.videoSource), new ShadowMediaPlayer.MediaInfo(8000, 0));
        // No player exists before any surface has arrived.
        assertNull(video.player.mediaPlayer);
        TextureView.SurfaceTextureListener surfaces = video.textureView.getSurfaceTextureListener();
        SurfaceTexture texture = new SurfaceTexture(0);
        // Called directly, as a TextureView would do when it gains a surface: this creates the
        // player and hands it the surface.
        surfaces.onSurfaceTextureAvailable(texture, video.getWidth(), video.getHeight());
        assertNotNull(video.player.surface);
        MediaPlayer player = video.player.mediaPlayer;
        assertNotNull(player);
        // 300 ms of looper time lets the player prepare and start.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(player.isPlaying());
        assertTrue(video.videoLayerShown);
        assertEquals(1f, video.videoLayer.getAlpha(), 0f);
        // a new surface while the video shows takes the video over; after a loss the video starts again
        surfaces.onSurfaceTextureAvailable(new SurfaceTexture(0), video.getWidth(), video.getHeight());
        // The second surface keeps the same player playing.
        assertTrue(player == video.player.mediaPlayer && player.isPlaying());
        surfaces.onSurfaceTextureDestroyed(texture);
        // After the loss, the surface is released and the video layer is hidden with alpha 0.
        assertNull(video.player.surface);
        assertFalse(video.videoLayerShown);
        assertEquals(0f, video.videoLayer.getAlpha(), 0f);
        surfaces.onSurfaceTextureAvailable(texture, video.getWidth(), video.getHeight());
        // The surface returning creates a new player.
        assertTrue(video.player.mediaPlayer != player && video.player.surface != null);

        // a click: the click monitor, the listener, and the ad's action (its app's download)
        button.performClick();
        await(() -> served("/monitor/click") == 1);
        assertEquals(List.of("show", "click"), heard);
        assertEquals(DownloadTask.STATUS_DOWNLOADING, view.downloadTask.getStatus());
        // the app's download is the process's: cancelled, it leaves the demo app's ads of later tests undownloaded
        DownloadTask.manager(activity).cancelDownload(view.adInfo);
        // Waits for the cancel to take effect before disposing.
        await(() -> view.downloadTask.getStatus() == DownloadTask.STATUS_IDLE);

        // dispose() removes the view from its parent and releases the player.
        ad.dispose();
        assertNull(view.getParent());
        assertNull(video.player.mediaPlayer);
    }
}
