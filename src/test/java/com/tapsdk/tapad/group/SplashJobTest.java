/*
 * Drives a splash ad end to end under Robolectric. start() registers AdRoutes on a local
 * StandInServer, puts the server's address in the sdk.server property, then initialises the SDK
 * through AppActivity's static bridge and waits for adInitSuccess. showSplash() loads space 1007
 * through DirichletAdManager2, records each listener callback in heard, and shows the ad in the
 * activity's content frame. The test advances the main looper's clock to walk the skip countdown,
 * counts monitor requests with served(), and ends one splash by skip and a second by letting the
 * countdown run out. stop() shuts the server and clears the property.
 */
package com.tapsdk.tapad.group;

import static com.tapsdk.tapad.JobTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cocos.game.AppActivity;
import com.tapsdk.tapad.JobTests;
import com.tapsdk.tapad.R;
import com.cocos.game.Start;
import com.tapsdk.tapad.internal.ui.views.web.WebDialogFragment;
import com.tapsdk.tapad.group.ads.DirichletSplashAd;
import com.tapsdk.tapad.group.config.DirichletAdManager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.AdRoutes;
import server.StandInServer;

/**
 * Job 16, splash: a splash loaded through the mediation and the TapAd network, shown over
 * AppActivity's content with its picture and skip countdown; its exposure reaches the monitors,
 * a click opens the ad's landing page, a skip ends it and so does the countdown's end.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashJobTest {
    /**
     * The local HTTP server the SDK talks to; each test instance gets its own, and its start
     * result becomes the sdk.server address.
     */
    private final StandInServer server = new StandInServer();
    /**
     * Callback names in arrival order ("show", "click", "skip", "time over", or an "error code
     * message" line); the test compares whole lists, so any unexpected callback breaks the
     * equality.
     */
    private final List<String> heard = new ArrayList<>();
    private AppActivity activity;
    /**
     * The last loaded splash, kept so the test can read its view and dispose of it.
     */
    private DirichletSplashAd splash;

    @Before
    public void start() throws Exception {
        AdRoutes.register(server);
        // Set before the activity is built and the SDK is initialised, so both see this server's
        // address.
        System.setProperty("sdk.server", server.start(0));
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        AppActivity.initSdk("");
        ReflectionHelpers.callStaticMethod(AppActivity.class, "adDoInit",
                ReflectionHelpers.ClassParameter.from(String.class, "{\"appId\":\"1000\",\"appName\":\"demo\"}"));
        // await polls the static adInitSuccess flag until it is true, so the first load cannot
        // start before initialisation has finished.
        await(() -> (Boolean) ReflectionHelpers.getStaticField(AppActivity.class, "adInitSuccess"));
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("sdk.server");
    }

    /**
     * The number of requests for path that the server has answered, as counted by JobTests.served;
     * it is compared with exact counts, so a repeated monitor call fails the await.
     */
    private int served(String path) {
        return JobTests.served(server, path);
    }

    /** Loads a splash of space 1007 and shows it over the activity's content. */
    private View showSplash() throws InterruptedException {
        // Reset so the await below waits for this load instead of seeing the previous splash.
        splash = null;
        FrameLayout content = activity.findViewById(android.R.id.content);
        DirichletAdRequest request = new DirichletAdRequest.Builder().withSpaceId(1007).build();
        DirichletAdManager2.getInstance().loadSplashAdAsync(activity, request, new DirichletAdNative.SplashAdListener() {
            @Override
            public void onSplashAdLoad(DirichletSplashAd ad) {
                ad.setSplashInteractionListener(new DirichletAdNative.SplashInteractionListener() {
                    @Override public void onAdShow() { heard.add("show"); }
                    @Override public void onAdClick() { heard.add("click"); }
                    @Override public void onAdSkip() { heard.add("skip"); }
                    @Override public void onAdTimeOver() { heard.add("time over"); }
                });
                // show() runs inside onSplashAdLoad before splash is assigned, so once the await
                // sees a non-null splash, its view has already been handed to the content frame.
                ad.show(content);
                splash = ad;
            }

            @Override
            public void onError(int code, String message) {
                heard.add("error " + code + " " + message);
            }
        });
        // Stops on either outcome; if an error arrives instead, splash stays null and
        // assertNotNull prints heard, which holds the error code and message.
        await(() -> splash != null || !heard.isEmpty());
        assertNotNull(String.valueOf(heard), splash);
        // Runs 50 ms of main-looper work, so work that show() posted to the main thread has run
        // before the view is checked.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        View view = splash.getSplashView();
        // The splash view must be a direct child of android.R.id.content; a skip or a time-over
        // later detaches it, which the test reads as a null parent.
        assertTrue(view.getParent() == content);
        return view;
    }

    @Test
    public void splashShowsIsExposedClickedAndEndsBySkipOrTimeOver() throws Exception {
        View view = showSplash();
        // Showing fires onAdShow exactly once and nothing else.
        assertEquals(List.of("show"), heard);
        TextView skip = view.findViewById(R.id.tapad_splash_skip);
        // The skip label starts at the countdown's 5 seconds; each idled second lowers it by one,
        // so 5 becomes 4 below.
        assertEquals("跳过 5", skip.getText().toString());
        // the portrait screen's picture (360 x 640)
        BitmapDrawable image = (BitmapDrawable) ((ImageView) view.findViewById(R.id.tapad_splash_image)).getDrawable();
        assertEquals(360, image.getBitmap().getWidth());
        assertEquals(View.VISIBLE, view.findViewById(R.id.tapad_splash_hotspot).getVisibility());
        // The view monitor is hit once on display, before the one-second exposure below.
        await(() -> served("/monitor/view") == 1);
        Start.shot(activity, "target/splash.png");

        // the picture stayed a second: the valid exposure
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // One second of looper time moves the label from 5 to 4.
        assertEquals("跳过 4", skip.getText().toString());
        await(() -> served("/monitor/exposure") == 1);

        // a click: the click monitor, the landing page, the listener
        view.performClick();
        // Clicking the splash view itself hits the click monitor once and opens the
        // WebDialogFragment, which is found by its TAG.
        await(() -> served("/monitor/click") == 1);
        await(() -> activity.getFragmentManager().findFragmentByTag(WebDialogFragment.TAG) != null);
        // The click only adds "click"; the splash stays attached for the skip that follows.
        assertEquals(List.of("show", "click"), heard);
        ((WebDialogFragment) activity.getFragmentManager().findFragmentByTag(WebDialogFragment.TAG)).dismiss();

        // The skip detaches the view at once, with no looper idling, and adds "skip" as the third
        // callback.
        skip.performClick();
        assertNull(view.getParent());
        assertEquals(List.of("show", "click", "skip"), heard);

        // a second splash runs its five seconds out
        heard.clear();
        // heard was cleared just before, so the second splash's callbacks are compared on their
        // own.
        view = showSplash();
        // Countdown trace: it starts at 5 seconds, so after 4 s the view is still attached, and
        // one more second removes it and adds "time over" after "show".
        ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
        assertTrue(view.getParent() != null);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertNull(view.getParent());
        assertEquals(List.of("show", "time over"), heard);
        splash.dispose();
    }
}
