/*
 * Inits the ads through `AppActivity` against a local `StandInServer`, then reports user actions
 * with `TapAdManager.reportUserActions` and checks two things: the callback and the one report
 * body the server recorded. The init steps run in order: `initSdk`, `loginSdk`, `adDoInit`, then a
 * wait for `adInitSuccess`. The report is only sent after that wait.
 */
package com.tapsdk.tapad;

import static com.tapsdk.tapad.JobTests.await;
import static org.junit.Assert.assertEquals;

import com.cocos.game.AppActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import server.AdRoutes;
import server.StandInServer;

/** Job 21: after the ads' init a media reports its users' actions through TapAdManager to the TapAd server. */
@RunWith(RobolectricTestRunner.class)
public class UserActionJobTest {
    private final StandInServer server = new StandInServer();
    private final List<String> heard = new ArrayList<>();

    @Before
    public void start() throws Exception {
        AdRoutes.register(server);
        // The server's recorded reports are static, so they are cleared before each test.
        AdRoutes.USER_ACTION_REPORTS.clear();
        System.setProperty("sdk.server", server.start(0));
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("sdk.server");
    }

    @Test
    public void twoActionsReachTheServerWithMediaAppAndDeviceAndTheCallbackHearsTheEnd() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity.initSdk("");
        AppActivity.loginSdk("");
        ReflectionHelpers.callStaticMethod(AppActivity.class, "adDoInit",
                ReflectionHelpers.ClassParameter.from(String.class, "{\"appId\":\"1000\",\"appName\":\"demo\"}"));
        // The report must not start before init succeeds; it uses the media id and user set up
        // here.
        await(() -> (Boolean) ReflectionHelpers.getStaticField(AppActivity.class, "adInitSuccess"));

        // A null sits between two actions; the server receives two entries in the given order, so
        // the null is dropped.
        UserAction[] actions = {new UserAction(1, 1700000000000L, 600, false), null, new UserAction(2, 1700000060000L, 0, true)};
        TapAdManager.reportUserActions(actions, new TapAdManagerCallback() {
            @Override public void onSuccess(ReportResult result) { heard.add("success " + result); }
            @Override public void onError(Exception e) { heard.add("error " + e); }
        });
        // Waits for either callback, then requires that it was the success one.
        await(() -> !heard.isEmpty());
        // postReport hands no result on
        assertEquals(List.of("success null"), heard);

        assertEquals(1, AdRoutes.USER_ACTION_REPORTS.size());
        JSONObject report = AdRoutes.USER_ACTION_REPORTS.get(0);
        JSONArray received = report.getJSONArray("user_action");
        assertEquals(2, received.length());
        // Each action is sent as `action_type`, `action_time` in epoch milliseconds, `amount` and
        // `is_win`, in that key order.
        assertEquals("{\"action_type\":1,\"action_time\":1700000000000,\"amount\":600,\"is_win\":false}", received.get(0).toString());
        assertEquals("{\"action_type\":2,\"action_time\":1700000060000,\"amount\":0,\"is_win\":true}", received.get(1).toString());
        // The media id 1000 comes from the `appId` string passed to `adDoInit`.
        assertEquals(1000, report.getJSONObject("media").getLong("media_id"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(),
                report.getJSONObject("media").getJSONObject("app").getString("package_name"));
        JSONObject device = report.getJSONObject("device");
        assertEquals(1, device.getInt("os_type"));
        // The device id is the stored GUID, and the open id matches what `AppActivity` returns for
        // the logged-in user.
        assertEquals(GuidStore.INSTANCE.getGuid(), device.getString("device_id"));
        assertEquals(AppActivity.getUserOpenIdSdk(""), device.getString("tap_open_id"));
    }
}
