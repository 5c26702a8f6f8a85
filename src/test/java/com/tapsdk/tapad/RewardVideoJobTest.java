/*
 * Drives the reward ad end to end through `AppActivity`'s JS bridge methods, reached by
 * reflection, against a local `StandInServer`. Setup happens in a fixed order: register the
 * routes, start the server, point the SDK at it, create the activity, init and log in, run
 * `adDoInit`, wait for `adInitSuccess`, and only then attach the event recorder. Each test loads
 * with a code id, captures the started ad-page `Intent` and builds that activity itself. It then
 * moves the main looper through the reward time and checks the page's texts, the close button, and
 * the JS strings collected in `CocosJavascriptJavaBridge.evaluated`. The last test checks that
 * unfilled loads still close and that a load without a code id sends nothing.
 */
package com.tapsdk.tapad;

import static com.tapsdk.tapad.JobTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cocos.game.AppActivity;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.tapsdk.tapad.stub.activity.Stub_Playable_Portrait_Activity;
import com.tapsdk.tapad.stub.activity.Stub_Standard_Landscape_Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.AdRoutes;
import server.StandInServer;

/** Job 12 through AppActivity's bridge: load, the ad page, reward, close; and the loads that fail. */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoJobTest {
    /**
     * Shared by every step of a test. Its `requests` list is what the path assertions search.
     */
    private final StandInServer server = new StandInServer();
    /** The view_duration of each close the SDK reports. */
    private final List<Object> viewDurations = new ArrayList<>();
    /**
     * Keeps only the `view_duration` of events whose name equals this exact string and ignores all
     * others.
     */
    private final EventTracker recorder = (name, payload) -> {
        if (name.equals("58cd087a")) viewDurations.add(payload.get("view_duration"));
    };

    @Before
    public void start() throws Exception {
        // Routes are registered before `start(0)`, and the returned address goes into the
        // `sdk.server` property that the SDK reads for its host.
        AdRoutes.register(server);
        System.setProperty("sdk.server", server.start(0));
        // The evaluated-JS list is static, so it is cleared here or a previous test's dispatch and
        // close strings would satisfy this test's checks.
        CocosJavascriptJavaBridge.evaluated.clear();
        Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity.initSdk("");
        AppActivity.loginSdk("");
        bridge("adDoInit", "{\"appId\":\"1000\",\"appName\":\"demo\"}");
        await(() -> (Boolean) ReflectionHelpers.getStaticField(AppActivity.class, "adInitSuccess"));
        // The tracker is a singleton, so the recorder is added after init and removed in `stop`.
        // Without the removal, later tests would keep feeding this list.
        AdEventTracker.getInstance().analyticsProviders.add(recorder);
    }

    @After
    public void stop() {
        AdEventTracker.getInstance().analyticsProviders.remove(recorder);
        server.stop();
        System.clearProperty("sdk.server");
    }

    /**
     * Calls a static `AppActivity` method that takes one String, the same way the game's JS would
     * call it.
     */
    private static void bridge(String method, String argument) {
        ReflectionHelpers.callStaticMethod(AppActivity.class, method, ReflectionHelpers.ClassParameter.from(String.class, argument));
    }

    /** Lets the background work and the main looper run until the condition holds (10 s at most). */
    /** The JS evaluated so far, after the game thread has had time to run it. */
    private static List<String> js() throws InterruptedException {
        // The 200 ms sleep gives background threads time to queue their work, and `idle` then runs
        // what reached the main looper. The list is copied so later evaluations do not change what
        // the caller checks.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        return new ArrayList<>(CocosJavascriptJavaBridge.evaluated);
    }

    private Intent loadAndAwaitPage(String codeId) throws InterruptedException {
        // Show is called before load with the same purchase id, "p1", which the later dispatch and
        // close strings carry.
        bridge("adShowRewardAd", "p1");
        bridge("adLoadRewardAd", "{\"codeId\":\"" + codeId + "\",\"rewardName\":\"gold\",\"purchaseId\":\"p1\",\"purchaseNum\":\"1\"}");
        Intent[] page = new Intent[1];
        await(() -> {
            // Drains the started activities and keeps the first one in the app's own package,
            // skipping any intent without a component or from another package. `page[0] == null`
            // is checked first, so nothing is taken after a match.
            for (Intent started; page[0] == null && (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null && started.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    page[0] = started;
                }
            }
            return page[0] != null;
        });
        return page[0];
    }

    @Test
    public void aVideoAdRewardsAtItsTimeAndClosesOnlyThen() throws Exception {
        Intent intent = loadAndAwaitPage("1001");
        assertEquals(Stub_Standard_Landscape_Activity.class.getName(), intent.getComponent().getClassName());
        ActivityController<Stub_Standard_Landscape_Activity> page = Robolectric.buildActivity(Stub_Standard_Landscape_Activity.class, intent).setup();
        Stub_Standard_Landscape_Activity activity = page.get();
        // the served video, downloaded before the page opened
        File video = new File(activity.adInfo.materialInfo.localVideoPath);
        // The page opens only after the served video file, 32 bytes, is on disk, and the video
        // view plays that same path.
        assertEquals(32, video.length());
        assertEquals(video.getPath(), shadowOf(activity.videoView.surfaceView).getVideoPath());
        TextView countdown = activity.findViewById(R.id.tapad_countdown);
        TextView close = activity.findViewById(R.id.tapad_close);
        assertEquals("5 秒后可领取奖励", countdown.getText().toString());
        assertFalse(close.isEnabled());

        // After 3 of the 5 seconds the text counts 2 left, and a click on the disabled close
        // leaves the page open with no reward sent.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("2 秒后可领取奖励", countdown.getText().toString());
        close.performClick();
        assertFalse(activity.isFinishing());
        assertFalse(js().contains("window.dispatchRewardById('p1')"));

        // The remaining 2 seconds reach the reward time: the reward JS is dispatched and close
        // becomes enabled.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("奖励已领取", countdown.getText().toString());
        assertTrue(js().contains("window.dispatchRewardById('p1')"));
        assertTrue(close.isEnabled());
        close.performClick();
        assertTrue(activity.isFinishing());
        List<String> js = js();
        // Closing must be the last JS the game hears, after the reward dispatch.
        assertEquals("window.adCloseById('p1')", js.get(js.size() - 1));
        // the close reports how long the page was on screen, not when it closed
        assertEquals(1, viewDurations.size());
        long viewed = ((Number) viewDurations.get(0)).longValue();
        // A timestamp in epoch milliseconds would be far above 60 000, so this range tells a
        // duration apart from a close time.
        assertTrue(viewed + " ms", viewed >= 0 && viewed < 60_000);
        // The video-view monitor is awaited first, since it is sent last; the loop then only
        // checks that each listed request was seen at least once.
        await(() -> server.requests.stream().anyMatch(r -> r.startsWith("GET /monitor/video_view")));
        for (String path : new String[]{"POST /sdk-config/sdk_space_config", "POST /bid/adn_sdk/api_v2", "GET /material/video.mp4",
                "GET /monitor/view", "POST /sdk-config/sdk_events"}) {
            assertTrue(path, server.requests.stream().anyMatch(r -> r.startsWith(path)));
        }
    }

    @Test
    public void aPlayableAdRewardsAtItsTimeAndClosesOnlyThen() throws Exception {
        Intent intent = loadAndAwaitPage("1002");
        assertEquals(Stub_Playable_Portrait_Activity.class.getName(), intent.getComponent().getClassName());
        Stub_Playable_Portrait_Activity activity = Robolectric.buildActivity(Stub_Playable_Portrait_Activity.class, intent).setup().get();
        String page = shadowOf(activity.playableWebView).getLastLoadedUrl();
        // The playable page is loaded from the server set in `sdk.server`, with the request id in
        // its query.
        assertTrue(page, page.startsWith(System.getProperty("sdk.server") + "/material/playable.html?req="));
        TextView tip = activity.findViewById(R.id.tapad_reward_tip_text);
        assertEquals("试玩 5 秒后可获得奖励", tip.getText().toString());

        // Before the reward the close bar is hidden and a click on close does not finish the page.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        activity.findViewById(R.id.tapad_close).performClick();
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.closeBar.getVisibility());
        assertFalse(js().contains("window.dispatchRewardById('p1')"));

        // One more second on, the test expects the reward tip, the dispatch and a visible close
        // bar.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("奖励已获得", tip.getText().toString());
        assertTrue(js().contains("window.dispatchRewardById('p1')"));
        assertEquals(View.VISIBLE, activity.closeBar.getVisibility());
        activity.findViewById(R.id.tapad_close).performClick();
        assertTrue(activity.isFinishing());
        List<String> js = js();
        assertEquals("window.adCloseById('p1')", js.get(js.size() - 1));
    }

    @Test
    public void loadsTheServerDoesNotFillCloseAndNoCodeIdLoadsNothing() throws Exception {
        // Code ids 1003 and 1009 are not filled by the server; each failed load must still end in
        // `adCloseById` for its own purchase id.
        bridge("adShowRewardAd", "p2");
        bridge("adLoadRewardAd", "{\"codeId\":\"1003\",\"rewardName\":\"gold\",\"purchaseId\":\"p2\",\"purchaseNum\":\"1\"}");
        await(() -> CocosJavascriptJavaBridge.evaluated.contains("window.adCloseById('p2')"));
        bridge("adShowRewardAd", "p3");
        bridge("adLoadRewardAd", "{\"codeId\":\"1009\",\"rewardName\":\"gold\",\"purchaseId\":\"p3\",\"purchaseNum\":\"1\"}");
        await(() -> CocosJavascriptJavaBridge.evaluated.contains("window.adCloseById('p3')"));
        // Requests counted before the load without a code id; after 500 ms and an idle, the count
        // must be unchanged.
        int loads = loadRequests();
        bridge("adLoadRewardAd", "{\"rewardName\":\"x\"}");
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(loads, loadRequests());
        // No `Stub_` ad page may have been started by any of these loads.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse(started.toString(), started.getComponent() != null && started.getComponent().getClassName().contains("Stub_"));
        }
    }

    /** Space-config and bid requests: what a load sends (events of earlier ads may still arrive). */
    private int loadRequests() {
        // Holds the list's lock while streaming, so a request added meanwhile cannot disturb the
        // count.
        synchronized (server.requests) {
            return (int) server.requests.stream().filter(r -> r.contains("sdk_space_config") || r.contains("/bid/")).count();
        }
    }
}
