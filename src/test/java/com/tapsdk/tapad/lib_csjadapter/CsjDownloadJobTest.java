/*
 * Exercises a CSJ download ad on DirichletCSJRewardActivity through AppActivity's static bridge
 * methods. AdRoutes and CsjRoutes are registered on a local StandInServer, along with an /event/i
 * route that collects analytics uploads. start() resets adInitSuccess, builds AppActivity,
 * initialises and logs in the SDK, and waits for the flag. openPage() requests a reward ad on
 * space 1110, finds the reward page's started intent, and builds the activity from it. The
 * download test clicks the button and the state label while advancing the main looper, answers the
 * system install session, and checks the uploaded events; the other test checks the compliance row
 * and its permissions link.
 */
package com.tapsdk.tapad.lib_csjadapter;

import static com.tapsdk.tapad.JobTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Looper;
import android.widget.TextView;

import com.cocos.game.AppActivity;
import com.cocos.game.Start;
import com.tapsdk.tapad.R;
import com.tapsdk.tapad.lib_csjadapter.views.DirichletCSJRewardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import server.AdRoutes;
import server.CsjRoutes;
import server.StandInServer;

/** Job 20 through AppActivity's bridge: a CSJ download ad on the CSJ reward page (space 1110). */
@RunWith(RobolectricTestRunner.class)
public class CsjDownloadJobTest {
    private final StandInServer server = new StandInServer();
    /** The analytics uploads that reached the stand-in. */
    private final List<String> uploads = new ArrayList<>();
    /**
     * Filled by Start.SystemInstaller.answer with the session ids it has answered; the test reads
     * the first one to build the expected log line.
     */
    private final Set<Integer> answered = new HashSet<>();
    private Application app;
    /**
     * The server's address, kept to build the expected permissions URL.
     */
    private String base;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the package manager makes its one installer on first use: here, not in a race of the SDK's thread with the test's
        app.getPackageManager().getPackageInstaller();
        AdRoutes.register(server);
        CsjRoutes.register(server);
        // Each upload body is URL-decoded and stored while holding the uploads lock, which
        // uploaded() and the final count also take; the reply is a success JSON.
        server.route("/event/i", (method, query, body) -> {
            synchronized (uploads) {
                uploads.add(URLDecoder.decode(body, StandardCharsets.UTF_8));
            }
            return StandInServer.Reply.json(200, "{\"result\":\"Success\"}");
        });
        base = server.start(0);
        System.setProperty("sdk.server", base);
        // adInitSuccess is static and may still be true from an earlier test in the same JVM;
        // resetting it makes the await below wait for this test's initialisation.
        ReflectionHelpers.setStaticField(AppActivity.class, "adInitSuccess", false);
        Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity.initSdk("");
        AppActivity.loginSdk("");
        bridge("adDoInit", "{\"appId\":\"1000\",\"appName\":\"demo\"}");
        await(() -> (Boolean) ReflectionHelpers.getStaticField(AppActivity.class, "adInitSuccess"));
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("sdk.server");
    }

    private static void bridge(String method, String argument) {
        ReflectionHelpers.callStaticMethod(AppActivity.class, method, ReflectionHelpers.ClassParameter.from(String.class, argument));
    }

    private DirichletCSJRewardActivity openPage() throws InterruptedException {
        bridge("adShowRewardAd", "p4");
        // The load carries codeId 1110 and the same purchaseId p4 named in the show call above it.
        bridge("adLoadRewardAd", "{\"codeId\":\"1110\",\"rewardName\":\"gold\",\"purchaseId\":\"p4\",\"purchaseNum\":\"1\"}");
        Intent[] page = new Intent[1];
        await(() -> {
            // Drains started intents, skipping others, until the reward page's intent appears; the
            // loop condition stops once page[0] is set, so later intents stay queued.
            for (Intent started; page[0] == null && (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null && started.getComponent().getClassName().equals(DirichletCSJRewardActivity.class.getName())) {
                    page[0] = started;
                }
            }
            return page[0] != null;
        });
        // The page is built from the captured intent so it gets the extras the SDK put there;
        // idling the main looper then runs the work its setup posted.
        DirichletCSJRewardActivity activity = Robolectric.buildActivity(DirichletCSJRewardActivity.class, page[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private boolean uploaded(String event) {
        synchronized (uploads) {
            // Matches the event name inside quotes, so "sdk_event_3" would not match a body
            // holding only "sdk_event_36".
            return uploads.stream().anyMatch(body -> body.contains("\"" + event + "\""));
        }
    }

    @Test
    public void theDownloadAdsAppDownloadsPausesResumesAndInstallsOnThePage() throws Exception {
        DirichletCSJRewardActivity page = openPage();
        TextView button = page.findViewById(R.id.dirichlet_reward_button);
        TextView state = page.findViewById(R.id.dirichlet_reward_download_state);

        button.performClick();
        // The first click starts the download and the button shows its progress, 0% at the start.
        assertEquals("下载中 0%", button.getText().toString());
        // the stand-in network's 32 KiB a second: a quarter of the demo app
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        await(() -> button.getText().toString().equals("下载中 24%"));

        // Clicking the state label pauses: the button and the label both switch to their resume
        // texts.
        state.performClick();
        assertEquals("继续下载", button.getText().toString());
        assertEquals("继续", state.getText().toString());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // Two idled seconds and a full idle leave the button unchanged, so no progress was made
        // while paused.
        assertEquals("继续下载", button.getText().toString());

        state.performClick();
        // Clicking the label again resumes from the saved 24%, not from 0.
        assertEquals("下载中 24%", button.getText().toString());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        await(() -> button.getText().toString().equals("立即安装"));
        // the resumed download asked for the rest only
        assertEquals(2, server.requests.stream().filter("GET /csj/app/app.apk"::equals).count());

        List<String> lines = new ArrayList<>();
        await(() -> {
            // answer() replies STATUS_SUCCESS to the install sessions and returns its log lines;
            // it is polled until some session has been answered.
            lines.addAll(Start.SystemInstaller.answer(app, PackageInstaller.STATUS_SUCCESS, answered));
            return !lines.isEmpty();
        });
        // The expected line names the answered session id and AdRoutes.DEMO_PACKAGE; the list
        // itself is the failure message.
        assertTrue(lines.toString(), lines.contains("install: session " + answered.iterator().next() + " committed (" + AdRoutes.DEMO_PACKAGE + ")"));
        // After the install commits, the button changes to its open label.
        await(() -> button.getText().toString().equals("立即打开"));

        // download start, pause, finish and install reach the stand-in (events 36, 38, 37, 39)
        await(() -> uploaded("sdk_event_36") && uploaded("sdk_event_38") && uploaded("sdk_event_37") && uploaded("sdk_event_39"));
        // the start is reported once, as the download starts, not with each progress
        synchronized (uploads) {
            // Sums matches across all bodies: split with limit -1 keeps trailing empty pieces, so
            // a body with n matches gives n + 1 pieces; one body with one match and the rest with
            // none sum to 1.
            assertEquals(1, uploads.stream().mapToInt(body -> body.split("\"sdk_event_36\"", -1).length - 1).sum());
        }
    }

    @Test
    public void theComplianceInfosPermissionsLinkOpensItsAddress() throws Exception {
        DirichletCSJRewardActivity page = openPage();
        TextView permission = page.findViewById(R.id.dirichlet_compliance_permission);
        // The app row is the first child of the permission link's parent; its text has three parts
        // joined by " | ", the middle one the version.
        TextView app = (TextView) ((android.view.ViewGroup) permission.getParent()).getChildAt(0);
        assertEquals("孤城外传 | 版本 1.0 | 孤城示例工作室", app.getText().toString());

        permission.performClick();
        // The click starts an ACTION_VIEW intent whose data is the permissions page under the
        // server's base address.
        Intent opened = shadowOf(this.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(base + "/csj/app/permissions.html", opened.getDataString());
    }
}
