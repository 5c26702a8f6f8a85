/*
 * Robolectric tests of AppActivity's static bridge methods and lifecycle. They check what those
 * methods leave behind: scripts the JS bridge evaluated, events TapTapEvent logged, calls
 * SDKWrapper received, and the login, crash-report and clipboard state. Each test starts from
 * empty script and event queues and an activity already taken through setup. Work the app does on
 * the game thread is seen by waiting on the script queue with awaitJs, and work left on the main
 * looper is run by idling that looper.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.cocos.service.SDKWrapper;
import com.taptap.sdk.core.TapTapEvent;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.login.TapTapLogin;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private ActivityController<AppActivity> controller;

    @Before
    public void start() {
        // Clearing both queues first keeps a test from seeing scripts or events left over from an
        // earlier test.
        CocosJavascriptJavaBridge.evaluated.clear();
        TapTapEvent.logged.clear();
        // setup() takes the activity through create, start and resume, which is where the
        // lifecycle calls checked below begin.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** Waits for the game thread to evaluate the given JS, skipping what comes before it. */
    static boolean awaitJs(String expected) throws InterruptedException {
        // poll waits up to five seconds for each script, so the loop returns false once five
        // seconds pass with nothing new. Scripts that don't match are taken off the queue and lost
        // to later checks.
        for (String js; (js = CocosJavascriptJavaBridge.evaluated.poll(5, TimeUnit.SECONDS)) != null; ) {
            if (js.equals(expected)) return true;
        }
        return false;
    }

    @Test
    public void lifecycleReachesSdkWrapperAndTheRootReleasesTheLeaderboardCallback() {
        // The activity set up in start() must be the one AppActivity.app points to.
        assertSame(controller.get(), AppActivity.app);
        AppActivity.taptapLeaderboardCallback = (code, message) -> { };
        // Finishing the lifecycle must clear the callback set just above, and the assertNull below
        // depends on it.
        controller.pause().stop().destroy();
        // containsAll checks only that each call happened, not the order.
        assertTrue(SDKWrapper.shared().calls.containsAll(Arrays.asList(
                "init", "onStart", "onResume", "onPause", "onStop", "onDestroy")));
        assertNull(AppActivity.taptapLeaderboardCallback);
    }

    @Test
    public void initSdkStartsCrashReportAndTheSdkWithTheActivityOptions() {
        AppActivity.initSdk("");
        // Idling runs any tasks initSdk left on the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.appId);
        assertSame(AppActivity.tapSdkOptions, TapTapSdk.getSdkOptions());
    }

    @Test
    public void loginReportsSuccessAndLogoutClearsTheAccount() throws Exception {
        AppActivity.initSdk("");
        AppActivity.loginSdk("");
        // The login result arrives as a script on the game thread, so the test waits for it
        // instead of idling the looper.
        assertTrue(awaitJs("window.loginSdkCallback('success')"));
        String openId = AppActivity.getUserOpenIdSdk("");
        // Login must also set the analytics user id to the player's open id.
        assertEquals(openId, TapTapEvent.getUserId());
        assertEquals("success", AppActivity.loginStateSdk(""));
        // A non-empty uuid is set so the test can see logout reset it to an empty string.
        AppActivity.archiveUuid = "u1";
        AppActivity.logoutSdk("");
        assertNull(TapTapLogin.getCurrentTapAccount());
        assertEquals("fail", AppActivity.loginStateSdk(""));
        assertEquals("", AppActivity.archiveUuid);
    }

    @Test
    public void complianceOfASignedInUserPasses() throws Exception {
        AppActivity.initSdk("");
        AppActivity.loginSdk("");
        AppActivity.complianceSdk("");
        // The looper is idled before the state is read, then the callback script is awaited.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("success", AppActivity.complianceStateSdk(""));
        assertTrue(awaitJs("window.complianceSdkCallback('success')"));
    }

    @Test
    public void adDispatchLogsTheIdAndNameOrTheIdAlone() {
        // An argument "id-name" logs both fields, and one with no dash logs only the id.
        AppActivity.adDispatch("12-banner");
        AppActivity.adDispatch("12");
        // poll takes events in the order logged, so the two-field event from the first call comes
        // first.
        assertEquals("#ad_dispatch {\"#ad_dispatch_id\":\"12\",\"#ad_dispatch_name\":\"banner\"}", TapTapEvent.logged.poll());
        assertEquals("#ad_dispatch {\"#ad_dispatch_id\":\"12\"}", TapTapEvent.logged.poll());
    }

    @Test
    public void copyToClipboardPutsTheTextOnTheClipboard() {
        AppActivity.copyToClipboard("hello");
        // Idling lets any clipboard or toast work copyToClipboard posted to the main looper run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) controller.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        // getMD5 with true gives the digest as uppercase hex; the asserted value is the digest of
        // "hello".
        assertEquals("5D41402ABC4B2A76B9719D911017C592", controller.get().getMD5("hello", true));
    }

    @Test
    public void endGameRunsTheFinalSaveBeforeTheProcessExits() throws Exception {
        // The script the save callback evaluates; it must be seen before the exit.
        String save = "window.saveGameDataSdkCallback('退出前存储')";
        boolean[] savedAtExit = {false};
        System.setSecurityManager(new SecurityManager() {   // stops the exit, noting what ran before it
            // The two empty checkPermission overrides allow every other action, so only the exit
            // is stopped.
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkPermission(Permission perm, Object context) { }
            @Override public void checkExit(int status) {
                // Records whether the save script had already been evaluated at the moment the
                // exit was asked for, which is what the final assert checks.
                savedAtExit[0] = CocosJavascriptJavaBridge.evaluated.contains(save);
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // endGame is called by reflection on the game thread, and get() waits for it. The
            // stopped exit comes back as an ExecutionException, which the empty catch swallows.
            CocosHelper.gameThread.submit(() -> ReflectionHelpers.callStaticMethod(AppActivity.class, "endGame")).get();
        } catch (java.util.concurrent.ExecutionException stoppedExit) {
        } finally {
            // Resetting in finally keeps later tests from running under this manager.
            System.setSecurityManager(null);
        }
        assertTrue(savedAtExit[0]);
    }
}
