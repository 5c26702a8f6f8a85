/*
 * Shows a CSJ feed ad as a reward video, through AppActivity's bridge in one test and through
 * DirichletAdManager in the other. AdRoutes and CsjRoutes are registered on a local StandInServer.
 * start() clears the recorded JavaScript calls, builds AppActivity, initialises and logs in the
 * SDK, and waits for adInitSuccess. The first test follows the reward page through a recreate, its
 * countdown, a close attempt before the reward, the reward call and the final close, checking the
 * bridge calls collected by js() and the report requests the server saw. The second test maps a
 * space to an unknown CSJ code id and expects onError with no reward page started.
 */
package com.tapsdk.tapad.lib_csjadapter;

import static com.tapsdk.tapad.JobTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.cocos.game.AppActivity;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.tapsdk.tapad.BidType;
import com.tapsdk.tapad.R;
import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.DirichletAdManager;
import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.config.DirichletAdInfo;
import com.tapsdk.tapad.lib_csjadapter.views.DirichletCSJRewardActivity;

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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.AdRoutes;
import server.CsjRoutes;
import server.StandInServer;

/** Job 15 through AppActivity's bridge: a space whose code bit is CSJ's shows the CSJ feed ad as a reward video. */
@RunWith(RobolectricTestRunner.class)
public class CsjRewardVideoJobTest {
    /** A space of this test whose CSJ code id the CSJ server does not know. */
    private static final long UNKNOWN_CODE_SPACE = 1102L;

    private final StandInServer server = new StandInServer();
    /**
     * The AppActivity that hosts the error test's load.
     */
    private Activity game;

    @Before
    public void start() throws Exception {
        AdRoutes.register(server);
        CsjRoutes.register(server);
        System.setProperty("sdk.server", server.start(0));
        // evaluated is static, so calls recorded by earlier tests are cleared before this test's
        // are checked.
        CocosJavascriptJavaBridge.evaluated.clear();
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        AppActivity.initSdk("");
        AppActivity.loginSdk("");
        bridge("adDoInit", "{\"appId\":\"1000\",\"appName\":\"demo\"}");
        await(() -> (Boolean) ReflectionHelpers.getStaticField(AppActivity.class, "adInitSuccess"));
    }

    @After
    public void stop() {
        // The error test puts this space into the shared AdRoutes.SPACES map; removing it here
        // keeps later tests from seeing it.
        AdRoutes.SPACES.remove(UNKNOWN_CODE_SPACE);
        server.stop();
        System.clearProperty("sdk.server");
    }

    private static void bridge(String method, String argument) {
        ReflectionHelpers.callStaticMethod(AppActivity.class, method, ReflectionHelpers.ClassParameter.from(String.class, argument));
    }

    private static List<String> js() throws InterruptedException {
        // Sleeps 200 ms, then runs pending main-looper work, giving bridge calls time to land in
        // evaluated; it returns a copy, so later additions don't change a list under check.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        return new ArrayList<>(CocosJavascriptJavaBridge.evaluated);
    }

    private boolean served(String request) {
        // Matches the start of the request line, so a request with further query parameters after
        // the given part still counts.
        return server.requests.stream().anyMatch(r -> r.startsWith(request));
    }

    @Test
    public void theCsjAdPlaysRewardsAtItsEndAndCloses() throws Exception {
        // The CSJ SDK must have initialised during start().
        assertTrue(TTAdSdk.isInitSuccess());
        bridge("adShowRewardAd", "p2");
        bridge("adLoadRewardAd", "{\"codeId\":\"1101\",\"rewardName\":\"gold\",\"purchaseId\":\"p2\",\"purchaseNum\":\"1\"}");
        Intent[] page = new Intent[1];
        await(() -> {
            for (Intent started; page[0] == null && (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null && started.getComponent().getClassName().equals(DirichletCSJRewardActivity.class.getName())) {
                    page[0] = started;
                }
            }
            return page[0] != null;
        });
        // The track id is kept so the end of the test can check that the ad's entry has left
        // adsByTrackId.
        String trackId = page[0].getStringExtra("track_id");
        // The intent's DirichletAdInfo carries "p2", the purchase id, as its rewardName, not
        // "gold".
        assertEquals("p2", ((DirichletAdInfo) page[0].getSerializableExtra("dirichlet_ad_info")).rewardName);
        // Space 1101's CSJ code bit makes the SDK request the feed with app id 5000001 and code id
        // 901001.
        assertTrue(served("GET /csj/feed?app_id=5000001&code_id=901001"));

        ActivityController<DirichletCSJRewardActivity> controller = Robolectric.buildActivity(DirichletCSJRewardActivity.class, page[0]).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // a configuration change (rotation) recreates the page: it keeps its ad
        DirichletCSJRewardActivity activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Still open after the recreate: the new page found its ad instead of finishing.
        assertFalse(activity.isFinishing());
        TextView countdown = activity.findViewById(R.id.dirichlet_reward_countdown);
        View close = activity.findViewById(R.id.dirichlet_reward_close);
        View video = activity.findViewById(R.id.dirichlet_reward_media_container);
        // The countdown starts at 6 seconds, and the video is visible.
        assertEquals("6 秒后可领取奖励", countdown.getText().toString());
        assertEquals(View.VISIBLE, video.getVisibility());
        await(() -> served("GET /csj/report?event=show"));

        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        close.performClick();
        // After 5 of the 6 seconds the close click is ignored: the page stays open and no reward
        // dispatch has been evaluated.
        assertFalse(activity.isFinishing());
        assertFalse(js().contains("window.dispatchRewardById('p2')"));

        // the video's last second: completion gives the reward
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // At 6 seconds the reward dispatch for p2 is evaluated, the countdown shows its claimed
        // text and the video is hidden.
        assertTrue(js().contains("window.dispatchRewardById('p2')"));
        assertEquals("奖励已领取", countdown.getText().toString());
        assertEquals(View.GONE, video.getVisibility());
        await(() -> served("GET /csj/report?event=complete"));

        close.performClick();
        // Once the reward is given, the same close click finishes the page.
        assertTrue(activity.isFinishing());
        // Pausing, stopping and destroying the page runs its teardown, which ends with the close
        // call checked below.
        controller.pause().stop().destroy();
        List<String> js = js();
        assertEquals("window.adCloseById('p2')", js.get(js.size() - 1));
        // The close call is the last one evaluated and occurs exactly once, so the close click and
        // the destroy don't both send it.
        assertEquals(1, js.stream().filter("window.adCloseById('p2')"::equals).count());
        // Teardown has removed the ad from the static adsByTrackId map.
        assertNull(TapCSJRewardNativeInnerAd.adsByTrackId.get(trackId));
    }

    @Test
    public void theCsjServersLoadErrorReachesOnError() throws Exception {
        // Maps the unknown space to a single AD_TT code bit with code id 901009 and RTB bidding.
        AdRoutes.SPACES.put(UNKNOWN_CODE_SPACE, List.of(new AdRoutes.CodeBit(AdNetworkType.AD_TT.getValue(), "901009", 100, BidType.RTB.value)));
        int[] error = {0};
        DirichletAdRequest request = new DirichletAdRequest.Builder().withSpaceId(UNKNOWN_CODE_SPACE).withRewardName("p3").withRewardAmount(1).build();
        // The load starts on the UI thread; the listener ignores every callback except onError,
        // which stores the code.
        game.runOnUiThread(() -> DirichletAdManager.get().createAdNative(game).showRewardVideoAutoAd(request, game, new DirichletAdNative.RewardVideoAutoAdListener() {
            @Override
            public void onRewardVerify(boolean verify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
            }

            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdClick() {
            }

            @Override
            public void onAdClose() {
            }

            @Override
            public void onError(int code, String message) {
                error[0] = code;
            }
        }));
        // The wait ends on the first nonzero code.
        await(() -> error[0] != 0);
        assertTrue(served("GET /csj/feed?app_id=5000001&code_id=901009"));
        // no CSJ ad filled the load
        assertEquals(200002, error[0]);
        // Drains all started intents and fails if any is the reward page: a load that no ad filled
        // opens nothing.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse(started.toString(), started.getComponent() != null && started.getComponent().getClassName().equals(DirichletCSJRewardActivity.class.getName()));
        }
    }
}
