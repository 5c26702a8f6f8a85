/*
 * Shows `SplashAdImpl` views inside a bare Robolectric `Activity` and checks what they report: the
 * listener calls in `heard`, the tracker events in `events`, and the monitor requests the local
 * `StandInServer` receives. `splash` builds an ad whose tap opens a landing URL and whose trigger
 * style picks the hot area. `checked` adds an exposure config to such an ad. `show` attaches the
 * view and idles 50 ms so the show callback runs. Setup marks the shared `AdEventTracker` as ready
 * with the recorder attached, and teardown undoes both after letting late requests finish.
 */
package com.tapsdk.tapad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tapsdk.tapad.internal.ui.views.web.WebDialogFragment;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.TapAdResp$AdObject;
import com.tapsdk.tapad.model.entities.TapAdResp$ExposureConfig;
import com.tapsdk.tapad.model.entities.TapAdResp$InteractionObject;
import com.tapsdk.tapad.model.entities.TrackBackData;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.AdRoutes;
import server.StandInServer;

/**
 * The splash's rules: only a hot-area ad has a hot zone, whose tap is a click of its own
 * (tracked as hot_zone, click monitor, the ad's action, the listener); a skipped splash ends
 * once, with no time-over after it.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashRulesTest {
    private final StandInServer server = new StandInServer();
    /**
     * Synchronized, and copied before iterating, because events may be added while a test reads
     * them.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final List<String> heard = new ArrayList<>();
    /**
     * Each event is stored as its name plus `click_area`, or `actual_value` when there is no click
     * area. That gives tokens such as "b0b1c4bd hot_zone", "d947985c -1" or "exposure_valid_check
     * null" when neither key is present.
     */
    private final EventTracker recorder = (name, payload) -> events.add(name + " " + payload.getOrDefault("click_area", payload.get("actual_value")));
    private Activity activity;

    @Before
    public void start() throws Exception {
        AdRoutes.register(server);
        System.setProperty("sdk.server", server.start(0));
        // The cache manager needs the application before any splash is built.
        CacheManager.getInstance().initialize(RuntimeEnvironment.getApplication());
        AdEventTracker.getInstance().analyticsProviders.add(recorder);
        // Set true here and back to false in `stop`, since the tracker instance outlives each
        // test.
        AdEventTracker.getInstance().providersReady = true;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() throws InterruptedException {
        // The wait lets trailing requests land before the pool's connections to this server are
        // evicted and the server stops, so the next test does not reuse them.
        Thread.sleep(300);
        NetworkManager.getInstance().okHttpClient.connectionPool().evictAll();
        AdEventTracker.getInstance().analyticsProviders.remove(recorder);
        AdEventTracker.getInstance().providersReady = false;
        server.stop();
        System.clearProperty("sdk.server");
    }

    /** A splash whose tap opens the stand-in's landing page; trigger style 1 is a hot-area ad. */
    private static AdInfo splash(int triggerStyle) {
        GeneratedMessageLite.Builder builder = TapAdResp$AdObject.newBuilder();
        TapAdResp$AdObject ad = (TapAdResp$AdObject) builder.instance;
        TapAdResp$AdObject.setId(ad, "ad-1");
        // Expiry is in epoch seconds, one hour ahead, so the ad counts as unexpired for the whole
        // test.
        TapAdResp$AdObject.setExpireTime(ad, System.currentTimeMillis() / 1000 + 3600);
        GeneratedMessageLite.Builder interaction = TapAdResp$InteractionObject.newBuilder();
        TapAdResp$InteractionObject i = (TapAdResp$InteractionObject) interaction.instance;
        // Interaction type 2 with a landing URL and one click-monitor URL. The hot-zone tap must
        // hit that monitor and open the landing page.
        TapAdResp$InteractionObject.setInteractionType(i, 2);
        TapAdResp$InteractionObject.setTriggerStyle(i, triggerStyle);
        TapAdResp$InteractionObject.setLandingUrl(i, "https://ad-material.example/material/landing.html?req=r1");
        TapAdResp$AdObject.setInteraction(ad, (TapAdResp$InteractionObject) interaction.build());
        TapAdResp$AdObject.addClickMonitorUrls(ad, "https://ad-monitor.example/monitor/click?req=r1");
        return new AdInfo((TapAdResp$AdObject) builder.build(), new TrackBackData(1007, "r1", "t1"));
    }

    /** The splash checked for exposure every 100 ms, with the image's or the video's 1 s shown as a condition. */
    private static AdInfo checked(boolean image, boolean video) {
        // Built on a plain splash (trigger style 0), with both exposure thresholds at 1000 ms and
        // checks every 100 ms; only the `image` and `video` flags decide which threshold applies.
        AdInfo plain = splash(0);
        GeneratedMessageLite.Builder exposure = TapAdResp$ExposureConfig.newBuilder();
        TapAdResp$ExposureConfig e = (TapAdResp$ExposureConfig) exposure.instance;
        TapAdResp$ExposureConfig.setValidationEnabled(e, true);
        TapAdResp$ExposureConfig.setCheckIntervalMs(e, 100);
        TapAdResp$ExposureConfig.setImageDisplayEnabled(e, image);
        TapAdResp$ExposureConfig.setMinImageDisplayMs(e, 1000);
        TapAdResp$ExposureConfig.setVideoPlayEnabled(e, video);
        TapAdResp$ExposureConfig.setMinVideoPlayMs(e, 1000);
        TapAdResp$AdObject.setExposure(plain.adObject, (TapAdResp$ExposureConfig) exposure.build());
        // A new `AdInfo` is made from the same ad object, which now carries the exposure config,
        // and the same track-back data.
        return new AdInfo(plain.adObject, plain.trackBackData);
    }

    private SplashAdImpl show(AdInfo adInfo) {
        // The ad listener does nothing; only the interaction callbacks are recorded.
        SplashAdImpl splash = new SplashAdImpl(activity, adInfo, null, (type, win, info, extra) -> { });
        splash.setSplashInteractionListener(new TapSplashAd.SplashInteractionListener() {
            @Override public void onAdShow() { heard.add("show"); }
            @Override public void onAdClick() { heard.add("click"); }
            @Override public void onAdSkip() { heard.add("skip"); }
            @Override public void onAdTimeOver() { heard.add("time over"); }
        });
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(splash.getSplashView());
        // 50 ms of looper time lets the splash run its show step before the test acts.
        idle(50);
        return splash;
    }

    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private int served(String path) throws InterruptedException {
        // Polls at most 100 × 50 ms = 5 s for the first hit, then waits 300 ms more so duplicates
        // would be counted too.
        for (int i = 0; i < 100 && count(path) == 0; i++) Thread.sleep(50);
        Thread.sleep(300);
        return count(path);
    }

    private int count(String path) {
        synchronized (server.requests) {
            return (int) server.requests.stream().filter(r -> r.contains(path)).count();
        }
    }

    @Test
    public void onlyAHotAreaAdHasAHotZoneAndItsTapIsAClick() throws Exception {
        SplashAdImpl plain = show(splash(0));
        View hotspot = plain.getSplashView().findViewById(R.id.tapad_splash_hotspot);
        assertEquals(View.GONE, hotspot.getVisibility());
        // A non-hot-area splash hides the hotspot and gives it no click listener.
        assertFalse(hotspot.hasOnClickListeners());
        plain.dispose();

        SplashAdImpl hot = show(splash(1));
        hotspot = hot.getSplashView().findViewById(R.id.tapad_splash_hotspot);
        assertEquals(View.VISIBLE, hotspot.getVisibility());
        hotspot.performClick();
        idle(50);
        assertEquals(1, served("/monitor/click"));
        assertTrue(String.valueOf(events), events.contains("b0b1c4bd hot_zone"));
        assertNotNull(activity.getFragmentManager().findFragmentByTag(WebDialogFragment.TAG));
        // One "show" for each of the two splashes and exactly one "click" from the hot-zone tap.
        assertEquals(List.of("show", "show", "click"), heard);
    }

    @Test
    public void aSkippedSplashEndsOnce() {
        SplashAdImpl splash = show(splash(0));
        // Skipping at 2 s and then idling 5 s more gives any pending time-over callback time to
        // fire. Only "show" and "skip" may be heard, and the view must be detached.
        idle(2000);
        splash.getSplashView().findViewById(R.id.tapad_splash_skip).performClick();
        idle(5000);
        assertEquals(List.of("show", "skip"), heard);
        assertEquals(null, splash.getSplashView().getParent());
    }

    @Test
    public void aSplashScrolledIntoViewIsExposed() throws Exception {
        ScrollView scroll = new ScrollView(activity);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        // A 3000 px spacer above the splash keeps it out of the scroll view's visible area until
        // it is scrolled to.
        column.addView(new View(activity), new LinearLayout.LayoutParams(1, 3000));
        scroll.addView(column);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(scroll);
        column.addView(new SplashAdImpl(activity, checked(false, false), null, (type, win, info, extra) -> { }).getSplashView());
        idle(50);
        Thread.sleep(300);
        // While hidden no exposure check passes, so "exposure_valid_check null" must not appear
        // yet.
        assertFalse(String.valueOf(events), events.contains("exposure_valid_check null"));
        scroll.scrollTo(0, 3000);
        // Android tells the tree's scroll listeners as it draws the scrolled frame; Robolectric draws none
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        idle(50);
        Thread.sleep(300);
        assertTrue(String.valueOf(events), events.contains("exposure_valid_check null"));
    }

    @Test
    public void aCheckFailedBeforeTheImageOrVideoShowedReportsNoDuration() throws Exception {
        // Once with only the image threshold and once with only the video threshold; each splash
        // is disposed after 300 ms, well before its 1000 ms minimum.
        for (boolean image : new boolean[]{true, false}) {
            SplashAdImpl splash = show(checked(image, !image));
            Thread.sleep(300);
            splash.dispose();
        }
        List<String> invalid = new ArrayList<>();
        for (String event : new ArrayList<>(events)) if (event.startsWith("d947985c")) invalid.add(event);
        // Both failed checks report `actual_value` -1 under "d947985c", so exactly two such
        // entries are expected.
        assertEquals(List.of("d947985c -1", "d947985c -1"), invalid);
    }
}
