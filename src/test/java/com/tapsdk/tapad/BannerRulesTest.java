/*
 * Robolectric tests of BannerAdImpl using a hand-built banner AdInfo, with the local server
 * recording the monitor requests. start() registers the routes, starts the server, initialises
 * CacheManager and hooks a recorder into AdEventTracker with providersReady set, and stop() undoes
 * these. show() builds a banner with a listener that logs into heard, shows it in a plain Activity
 * and idles 50 ms so it lays out and gets exposed. Each test then removes, re-adds, relays out,
 * hides or closes the view. It checks served request counts, recorded event names and listener
 * calls.
 */
package com.tapsdk.tapad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.TapAdResp$AdObject;
import com.tapsdk.tapad.model.entities.TapAdResp$AppObject;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.AdRoutes;
import server.StandInServer;

/** The banner's rules: exposure reported once, valid exposure after its delay, close removes the view. */
@RunWith(RobolectricTestRunner.class)
public class BannerRulesTest {
    private final StandInServer server = new StandInServer();
    /**
     * The recorder may be called off the main thread, so the list is synchronized and count()
     * locks it while iterating.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final List<String> heard = new ArrayList<>();
    /**
     * Each entry is the event name, with " true" or " false" appended when the payload has
     * is_visible, so visibility changes can be compared as text.
     */
    private final EventTracker recorder = (name, payload) -> events.add(name + (payload.containsKey("is_visible") ? " " + payload.get("is_visible") : ""));
    private Activity activity;
    /** When the last banner was exposed (main looper clock). */
    private long shownAt;
    private FrameLayout content;

    @Before
    public void start() throws Exception {
        AdRoutes.register(server);
        System.setProperty("sdk.server", server.start(0));
        CacheManager.getInstance().initialize(RuntimeEnvironment.getApplication());
        AdEventTracker.getInstance().analyticsProviders.add(recorder);
        // Set for the test and reset in stop(), so the flag does not carry over to other tests
        // sharing the singleton.
        AdEventTracker.getInstance().providersReady = true;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
    }

    @After
    public void stop() throws InterruptedException {
        // the monitors still on their way reach this test's server, and no kept connection outlives it
        Thread.sleep(300);
        NetworkManager.getInstance().okHttpClient.connectionPool().evictAll();
        AdEventTracker.getInstance().analyticsProviders.remove(recorder);
        AdEventTracker.getInstance().providersReady = false;
        server.stop();
        System.clearProperty("sdk.server");
    }

    /** A template banner ad whose monitors are the stand-in's. */
    private static AdInfo banner() {
        GeneratedMessageLite.Builder builder = TapAdResp$AdObject.newBuilder();
        // The static setters below write into the builder's instance directly before build() is
        // called.
        TapAdResp$AdObject ad = (TapAdResp$AdObject) builder.instance;
        TapAdResp$AdObject.setId(ad, "ad-1");
        // The expiry is stored in epoch seconds, an hour ahead, so the ad stays unexpired for the
        // whole test.
        TapAdResp$AdObject.setExpireTime(ad, System.currentTimeMillis() / 1000 + 3600);
        TapAdResp$AdObject.setTemplateStyle(ad, 2);
        GeneratedMessageLite.Builder interaction = TapAdResp$InteractionObject.newBuilder();
        TapAdResp$InteractionObject.setInteractionType((TapAdResp$InteractionObject) interaction.instance, 1);
        TapAdResp$AdObject.setInteraction(ad, (TapAdResp$InteractionObject) interaction.build());
        GeneratedMessageLite.Builder app = TapAdResp$AppObject.newBuilder();
        TapAdResp$AppObject.setAppName((TapAdResp$AppObject) app.instance, "Demo Game");
        TapAdResp$AppObject.setPackageName((TapAdResp$AppObject) app.instance, "com.example.demo");
        TapAdResp$AdObject.setApp(ad, (TapAdResp$AppObject) app.build());
        TapAdResp$AdObject.addViewMonitorUrls(ad, "https://ad-monitor.example/monitor/view?req=r1");
        GeneratedMessageLite.Builder exposure = TapAdResp$ExposureConfig.newBuilder();
        TapAdResp$ExposureConfig.addValidMonitorUrls((TapAdResp$ExposureConfig) exposure.instance, "https://ad-monitor.example/monitor/exposure?req=r1");
        TapAdResp$AdObject.setExposure(ad, (TapAdResp$ExposureConfig) exposure.build());
        return new AdInfo((TapAdResp$AdObject) builder.build(), new TrackBackData(1004, "r1", "t1"));
    }

    /** Shows a new banner at the bottom and lets a frame lay it out; returns it with its view. */
    private BannerAdImpl show() {
        // The callback passed to the constructor ignores everything.
        BannerAdImpl impl = new BannerAdImpl(activity, banner(), (type, win, adInfo, extra) -> { });
        impl.setBannerInteractionListener(new TapBannerAd.BannerInteractionListener() {
            // Records the main looper's uptime at exposure; the valid-exposure test idles relative
            // to it.
            @Override public void onAdShow() { heard.add("show"); shownAt = SystemClock.uptimeMillis(); }
            @Override public void onAdValidShow() { heard.add("valid"); }
            @Override public void onAdClick() { heard.add("click"); }
            @Override public void onAdClose() { heard.add("close"); }
        });
        impl.show(activity, 1, 0);
        // One 50 ms idle lets a frame lay the view out and the exposure fire before the caller
        // looks at it.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        return impl;
    }

    private int count(List<String> list, String item) {
        // Collections.frequency iterates, and a synchronized list must be locked by hand during
        // iteration.
        synchronized (list) {
            return Collections.frequency(list, item);
        }
    }

    /** How often the stand-in served the path, once it has (5 s at most) and a while after. */
    private int served(String path) throws InterruptedException {
        // Polls up to 100 times at 50 ms for the first request, then waits 300 ms more so a
        // duplicate request would also be counted.
        for (int i = 0; i < 100 && count(path) == 0; i++) Thread.sleep(50);
        Thread.sleep(300);
        return count(path);
    }

    private int count(String path) {
        synchronized (server.requests) {
            return (int) server.requests.stream().filter(r -> r.contains(path)).count();
        }
    }

    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void exposureIsReportedOnceHoweverOftenTheViewReturns() throws Exception {
        View view = show().getBannerView();
        assertTrue(view.getHeight() > 0);
        content.removeView(view);
        content.addView(view);
        idle(50);
        // A relayout 10 px taller must not count as a new exposure.
        view.layout(0, 0, view.getWidth(), view.getHeight() + 10);
        idle(50);

        assertEquals(1, served("/monitor/view"));
        assertEquals(1, count(events, "4d235817"));
        assertEquals(1, count(events, "43218a30"));
        assertEquals(List.of("show"), heard);
        List<String> visibility = new ArrayList<>();
        for (String event : new ArrayList<>(events)) if (event.startsWith("f2e556bc")) visibility.add(event);
        // Removing and re-adding the view gives exactly visible, not visible, visible, while the
        // view monitor and listener still fire once.
        assertEquals(List.of("f2e556bc true", "f2e556bc false", "f2e556bc true"), visibility);
    }

    @Test
    public void validExposureComesOneSecondAfterTheLastExposure() throws Exception {
        show();
        // Idles to 999 ms after the exposure: for example, shown at 1000 with uptime now 1050,
        // this idles 949 ms to 1999.
        idle(shownAt + 999 - SystemClock.uptimeMillis());
        assertEquals(0, count(events, "7a35dbeb"));
        // One more millisecond reaches the full second, and the valid event fires exactly then.
        idle(1);
        assertEquals(1, count(events, "7a35dbeb"));
        assertEquals(List.of("show", "valid"), heard);
        // Five more seconds bring no second valid event for the same banner.
        idle(5000);
        assertEquals(1, count(events, "7a35dbeb"));
        assertEquals(1, served("/monitor/exposure"));

        // away from the window at 600 ms and back: the wait starts again
        View second = show().getBannerView();
        // With show's 50 ms, the view leaves the window about 600 ms after exposure.
        idle(550);
        content.removeView(second);
        content.addView(second);
        // After the re-add, 999 ms is not enough and the 1000th millisecond is, so the count is
        // taken from the re-add.
        idle(999);
        assertEquals(1, count(events, "7a35dbeb"));
        idle(1);
        assertEquals(2, count(events, "7a35dbeb"));

        // hidden before its second: never valid
        View third = show().getBannerView();
        idle(500);
        // Hidden at about 550 ms, so the two seconds after it bring no valid event.
        third.setVisibility(View.GONE);
        idle(2000);
        assertEquals(2, count(events, "7a35dbeb"));
    }

    @Test
    public void closeRemovesTheViewAndDisposeReleasesIt() {
        BannerAdImpl impl = show();
        ViewGroup view = (ViewGroup) impl.getBannerView();
        // The close control is the banner view's last child.
        View close = view.getChildAt(view.getChildCount() - 1);
        close.performClick();
        assertNull(view.getParent());
        assertEquals(1, count(events, "58cd087a"));
        assertEquals(List.of("show", "close"), heard);
        // A second press on a closed banner records no second close event.
        close.performClick();
        assertEquals(1, count(events, "58cd087a"));

        // Showing again reattaches the same view to the content frame.
        impl.show(activity, 1, 0);
        assertTrue(view.getParent() == content);
        impl.dispose();
        assertNull(view.getParent());
        // After dispose the banner view is built anew rather than reused.
        View rebuilt = impl.getBannerView();
        assertNotNull(rebuilt);
        assertNotSame(view, rebuilt);
    }
}
