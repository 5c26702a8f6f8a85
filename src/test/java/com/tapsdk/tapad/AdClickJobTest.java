/*
 * Robolectric test that drives ad clicks from the reward page's button through download, install
 * and opening against a local StandInServer. start() clears the SDK's static download and install
 * state and puts the server's address in the sdk.server property. It then initialises the SDK
 * through AppActivity's static bridge methods and only afterwards hooks a recorder into
 * AdEventTracker. Each test opens a page with openPage, taps its button, pumps the main looper
 * with await, and plays the system installer's reply to committed sessions with answerSessions.
 * Assertions read button texts, the server's request log and the last payload recorded for each
 * event name.
 */
package com.tapsdk.tapad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cocos.game.AppActivity;
import com.cocos.game.Start;
import com.liulishuo.okdownload.OkDownload;
import com.tapsdk.tapad.internal.install.InstallController;
import com.tapsdk.tapad.internal.install.InstallProgressCallback;
import com.tapsdk.tapad.internal.install.InstallResultReceiver;
import com.tapsdk.tapad.internal.install.PendingInstallStore;
import com.tapsdk.tapad.internal.ui.views.DownloadProgressView;
import com.tapsdk.tapad.internal.ui.views.web.WebDialogFragment;
import com.tapsdk.tapad.stub.activity.Stub_Playable_Portrait_Activity;
import com.tapsdk.tapad.stub.activity.Stub_Standard_Landscape_Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import server.AdRoutes;
import server.StandInServer;

/**
 * Job 13 through AppActivity's bridge and the reward ad page's button: a download ad downloads its
 * APK (progress on the button), installs it through a PackageInstaller session that the system
 * fails and then completes, and its open-app dialog opens the app; a landing-page ad opens its page
 * (the browser when the page fails); a deep-link ad opens the app that answers the link. Job 18:
 * the playable page's download button and bar follow the download (PlayableStateController).
 */
@RunWith(RobolectricTestRunner.class)
public class AdClickJobTest {
    /**
     * One server per test; start() registers the routes and starts it, and stop() shuts it down.
     */
    private final StandInServer server = new StandInServer();
    /**
     * Pairs of event name and payload, in arrival order; the recorder may be called off the main
     * thread, so adding to and reading from this list both lock on it.
     */
    private final List<Object[]> events = new ArrayList<>();
    private final EventTracker recorder = (name, payload) -> {
        synchronized (events) {
            events.add(new Object[]{name, payload});
        }
    };
    /**
     * Session ids handed to every Start.SystemInstaller.answer call in one test, so later calls in
     * that test share what earlier ones recorded.
     */
    private final Set<Integer> answered = new HashSet<>();
    private Application app;

    @Before
    public void start() throws Exception {
        // a new process for the click state
        ReflectionHelpers.<Map<?, ?>>getStaticField(DownloadTask.class, "tasks").clear();
        // Static fields keep their values from one test to the next in the same JVM, so each piece
        // of click, download and install state is reset before this test's init.
        ReflectionHelpers.setStaticField(DownloadTask.class, "manager", null);
        DownloadCallbacks.getInstance().listeners.clear();
        ReflectionHelpers.setStaticField(ApkDownload.class, "engineReady", false);
        ReflectionHelpers.setStaticField(OkDownload.class, "singleton", null);
        DownloadComponents.instance = null;
        InstallController.lastStartTime = -1;
        InstallResultReceiver.registered = false;
        InstallProgressCallback.registered = false;
        PendingInstallStore.instance = null;
        app = RuntimeEnvironment.getApplication();
        // the SDK's application context is this test's (an earlier test's init may still be finishing)
        AppContextInitializer.appContext = app;
        // The shadow package manager reports that this app may request package installs.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // the package manager makes its one installer on first use: here, not in a race of the SDK's thread with the test's
        app.getPackageManager().getPackageInstaller();

        AdRoutes.register(server);
        // The address start returns is published as the sdk.server system property, which stop()
        // clears again.
        System.setProperty("sdk.server", server.start(0));
        // Reset first so the wait below sees this test's init finish, not a true flag left from an
        // earlier test.
        ReflectionHelpers.setStaticField(AppActivity.class, "adInitSuccess", false);
        Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity.initSdk("");
        AppActivity.loginSdk("");
        // The bridge takes a JSON argument; media 1000 is the app id the server's routes answer
        // for.
        bridge("adDoInit", "{\"appId\":\"1000\",\"appName\":\"demo\"}");
        await(() -> (Boolean) ReflectionHelpers.getStaticField(AppActivity.class, "adInitSuccess"));
        // Added only after init, so events fired during initialisation never reach the events
        // list.
        AdEventTracker.getInstance().analyticsProviders.add(recorder);
    }

    @After
    public void stop() {
        // AdEventTracker is a singleton that outlives the test, so the recorder must be removed or
        // later tests would keep filling this list.
        AdEventTracker.getInstance().analyticsProviders.remove(recorder);
        server.stop();
        System.clearProperty("sdk.server");
    }

    /**
     * Calls the named static AppActivity method by reflection with a single String argument.
     */
    private static void bridge(String method, String argument) {
        ReflectionHelpers.callStaticMethod(AppActivity.class, method, ReflectionHelpers.ClassParameter.from(String.class, argument));
    }

    /** Runs the main looper's due tasks one by one (each seen by the step) until the condition holds (15 s at most). */
    private static void await(Supplier<Boolean> condition, Runnable step) throws InterruptedException {
        // Each round sleeps so the SDK's worker threads can post their results to the main looper,
        // then runs what they posted; the loop ends early once the condition holds.
        for (int i = 0; i < 600 && !condition.get(); i++) {
            Thread.sleep(50);
            // runOneTask rather than idle so the step sees the state after every single task, for
            // example each progress text the button shows between two posted updates.
            while (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                step.run();
            }
        }
        // If the bound ran out first, this fails the test rather than letting it go on with the
        // condition unmet.
        assertTrue(condition.get());
    }

    private static void await(Supplier<Boolean> condition) throws InterruptedException {
        await(condition, () -> { });
    }

    private Stub_Standard_Landscape_Activity openPage(String codeId) throws InterruptedException {
        return openPage(codeId, Stub_Standard_Landscape_Activity.class);
    }

    /**
     * The show call is made before the load call, and then started intents are searched for the
     * page of the given type.
     */
    private <T extends Activity> T openPage(String codeId, Class<T> type) throws InterruptedException {
        bridge("adShowRewardAd", "p" + codeId);
        bridge("adLoadRewardAd", "{\"codeId\":\"" + codeId + "\",\"rewardName\":\"gold\",\"purchaseId\":\"p1\",\"purchaseNum\":\"1\"}");
        Intent[] page = new Intent[1];
        await(() -> {
            // getNextStartedActivity consumes each intent it returns, so non-matching intents are
            // dropped; the loop stops at the first match and leaves any later intents queued.
            for (Intent started; page[0] == null && (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null && started.getComponent().getClassName().equals(type.getName())) {
                    page[0] = started;
                }
            }
            return page[0] != null;
        });
        // Robolectric does not launch started activities itself, so the captured intent is used to
        // build and set up the page by hand.
        return Robolectric.buildActivity(type, page[0]).setup().get();
    }

    /** What the system installer answers to the sessions committed so far. */
    private List<String> answerSessions(int status) throws InterruptedException {
        // Lines collect across rounds until at least two are in, which in the playable test are
        // the commit line and its failure line.
        List<String> lines = new ArrayList<>();
        await(() -> {
            lines.addAll(Start.SystemInstaller.answer(app, status, answered));
            return lines.size() >= 2;
        });
        // Drains the callbacks the answer posted, so the button and dialog state are final before
        // the caller asserts.
        await(() -> shadowOf(Looper.getMainLooper()).isIdle());
        return lines;
    }

    /**
     * Scans from the end so the newest payload of that name wins; returns null if none was
     * recorded.
     */
    private Map<?, ?> lastEvent(String name) {
        synchronized (events) {
            for (int i = events.size() - 1; i >= 0; i--) {
                if (events.get(i)[0].equals(name)) return (Map<?, ?>) events.get(i)[1];
            }
        }
        return null;
    }

    @Test
    public void downloadAdsInstallTheirAppAndPageAdsOpenTheirPage() throws Exception {
        Stub_Standard_Landscape_Activity page = openPage("1001");
        TextView button = page.findViewById(R.id.tapad_banner_btn);
        assertEquals("下载（0.1MB）", button.getText().toString());

        List<String> shown = new ArrayList<>();
        button.performClick();
        // The step keeps each distinct button text once, in the order it first appeared.
        await(() -> page.downloadTask.getStatus() == DownloadTask.STATUS_COMPLETED, () -> {
            if (!shown.contains(button.getText().toString())) shown.add(button.getText().toString());
        });
        // The pattern matches 1% to 99% only: "5%" and "42%" match, while "0%" and "100%" do not,
        // so some real progress was shown.
        assertTrue(shown.toString(), shown.stream().anyMatch(text -> text.matches("[1-9][0-9]?%")));
        // The last two distinct texts must be the full percentage and then the install text.
        assertEquals(shown.toString(), List.of("100%", "安装"), shown.subList(shown.size() - 2, shown.size()));
        File apk = CachedApkChecker.apkFile(app, page.adInfo);
        // The cached APK has the served file's length, and no leftover .part file remains beside
        // it.
        assertEquals(new File(AdRoutes.APK).length(), apk.length());
        assertFalse(new File(apk.getPath() + ".part").exists());

        // the system fails the first install: its code is reported, no dialog, the button stays "安装"
        List<String> install = answerSessions(PackageInstaller.STATUS_FAILURE);
        // The first line names session 1 and the package being installed.
        assertEquals("install: session 1 committed (" + AdRoutes.DEMO_PACKAGE + ")", install.get(0));
        await(() -> lastEvent("4031fd86") != null);
        // The recorded payload for that event carries error code 109.
        assertEquals(109, lastEvent("4031fd86").get("error_code"));
        assertEquals("安装", button.getText().toString());
        assertNull(ShadowDialog.getLatestDialog());

        // the next tap installs again, and this time the app is there: the open-app dialog opens it
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        button.performClick();
        answerSessions(PackageInstaller.STATUS_SUCCESS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AppOpenDialog && dialog.isShowing());
        assertEquals("演示游戏", ((TextView) dialog.findViewById(R.id.tapad_open_dialog_app_name)).getText().toString());
        assertEquals("打开", button.getText().toString());
        dialog.findViewById(R.id.tapad_open_dialog_btn).performClick();
        // The dialog's button starts an intent aimed at the installed package.
        assertEquals(AdRoutes.DEMO_PACKAGE, shadowOf(app).getNextStartedActivity().getPackage());
        assertFalse(dialog.isShowing());
        // The reminder monitor arrives asynchronously, so the test waits for one with action=2
        // before checking the other requests.
        await(() -> server.requests.stream().anyMatch(r -> r.startsWith("GET /monitor/reminder") && r.contains("action=2")));
        // Each path must have been requested at least once, in any order.
        for (String path : new String[]{"GET /monitor/click", "GET /material/demo.apk", "GET /monitor/install_start", "GET /monitor/installed"}) {
            assertTrue(path, server.requests.stream().anyMatch(r -> r.startsWith(path)));
        }
        // Each event name must have been recorded at least once.
        for (String name : new String[]{"download_request", "4e8f1de8", "57c0fe07", "install_start", "install_success", "ef172820", "15967f45", "99a956ae"}) {
            assertTrue(name, lastEvent(name) != null);
        }

        // a landing-page ad: its page in the web dialog; a page that fails opens in the browser
        Stub_Standard_Landscape_Activity landing = openPage("1005");
        String address = landing.adInfo.btnInteractionInfo.landingUrl;
        landing.findViewById(R.id.tapad_banner_btn).performClick();
        await(() -> landing.getFragmentManager().findFragmentByTag(WebDialogFragment.TAG) != null);
        WebDialogFragment web = (WebDialogFragment) landing.getFragmentManager().findFragmentByTag(WebDialogFragment.TAG);
        // The web view loaded the landing address as HttpUtil.buildUrl makes it with no extra
        // parameters.
        assertEquals(HttpUtil.buildUrl(address, null), shadowOf(web.webView).getLastLoadedUrl());
        assertEquals(address, ((TextView) web.getDialog().findViewById(R.id.tapad_web_title)).getText().toString());
        // Error code -2 is WebViewClient's host lookup failure, raised by hand on the dialog's
        // client.
        shadowOf(web.webView).getWebViewClient().onReceivedError(web.webView, -2, "net::ERR_NAME_NOT_RESOLVED", address);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(address, browser.getDataString());
        // The dialog is removed asynchronously after the browser intent, hence the wait.
        await(() -> landing.getFragmentManager().findFragmentByTag(WebDialogFragment.TAG) == null);

        // a deep-link ad opens the app that answers its link
        Stub_Standard_Landscape_Activity deeplink = openPage("1006");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink.adInfo.btnInteractionInfo.deeplinkUrl));
        ResolveInfo answer = new ResolveInfo();
        answer.activityInfo = new ActivityInfo();
        answer.activityInfo.packageName = AdRoutes.DEMO_PACKAGE;
        answer.activityInfo.name = AdRoutes.DEMO_PACKAGE + ".MainActivity";
        // Registers the demo package as the resolver of the link's VIEW intent, so the package
        // manager reports an app that answers it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(link, answer);
        deeplink.findViewById(R.id.tapad_banner_btn).performClick();
        // The started intent carries the ad's deep link unchanged, and no web dialog was opened
        // instead.
        assertEquals(link.getData(), shadowOf(app).getNextStartedActivity().getData());
        assertNull(deeplink.getFragmentManager().findFragmentByTag(WebDialogFragment.TAG));
        assertTrue(lastEvent("efc49457") != null);
    }

    @Test
    public void thePlayablePagesButtonAndBarFollowTheDownloadAndAFailedInstall() throws Exception {
        // Code id 1002 opens the portrait playable page instead of the standard one.
        Stub_Playable_Portrait_Activity page = openPage("1002", Stub_Playable_Portrait_Activity.class);
        DownloadProgressView button = page.findViewById(R.id.tapad_playable_download);
        DownloadProgressView bar = page.findViewById(R.id.tapad_playable_progress);
        assertEquals("下载（0.1MB）", button.getText().toString());
        assertEquals(View.VISIBLE, bar.getVisibility());

        List<String> shown = new ArrayList<>();
        List<Integer> levels = new ArrayList<>();
        button.performClick();
        // Each step records the button's text and the drawable level of the bar's background,
        // which Android keeps between 0 and 10000.
        await(() -> page.downloadTask.getState() == 3, () -> {
            if (!shown.contains(button.getText().toString())) shown.add(button.getText().toString());
            levels.add(bar.getBackground().getLevel());
        });
        assertTrue(shown.toString(), shown.stream().anyMatch(text -> text.matches("[1-9][0-9]?%")));
        // A level strictly between 0 and 10000 proves the bar showed partial progress.
        assertTrue(levels.toString(), levels.stream().anyMatch(level -> level > 0 && level < 10000));
        // the download is done: the controller hides both while the app installs
        assertEquals(View.GONE, button.getVisibility());
        assertEquals(View.GONE, bar.getVisibility());

        // one install session; its failure gives back the button to install again, and the full bar
        List<String> install = answerSessions(PackageInstaller.STATUS_FAILURE);
        // Exactly two lines: one commit and one failure of the same session.
        assertEquals(List.of("install: session 1 committed (" + AdRoutes.DEMO_PACKAGE + ")", "install: session 1 -> failure 1"), install);
        // A further answer finds nothing more to reply to, so the failure did not commit another
        // session.
        assertTrue(Start.SystemInstaller.answer(app, PackageInstaller.STATUS_FAILURE, answered).isEmpty());
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("安装", button.getText().toString());
        assertEquals(View.VISIBLE, bar.getVisibility());
        // 10000 is the highest drawable level, so the bar is drawn full.
        assertEquals(10000, bar.getBackground().getLevel());
    }
}
