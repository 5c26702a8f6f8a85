/*
 * Checks three install rules under Robolectric: the repeat guard and the install-route switch of
 * InstallController, and the restart check of PendingInstallStore and PendingInstallChecker.
 * setUp() resets shared static state (lastStartTime, the store singleton, cached values, remote
 * config and queued events), adds a recorder to AdEventTracker's providers, builds an AdInfo for
 * com.example.demo, and writes a 1000-byte file at the path CachedApkChecker gives for that ad.
 * installRoute() starts an install and polls to see whether it opened the install page, the
 * unknown-sources settings screen, a new PackageInstaller session, or nothing. The pending-install
 * test saves an entry, rewrites its timestamp and runs the checker as a restart would.
 */
package com.tapsdk.tapad.internal.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.tapsdk.tapad.AdEventTracker;
import com.tapsdk.tapad.AppContextInitializer;
import com.tapsdk.tapad.TapAdType;
import com.tapsdk.tapad.CacheManager;
import com.tapsdk.tapad.CachedApkChecker;
import com.tapsdk.tapad.EventTracker;
import com.tapsdk.tapad.RemoteConfig;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.TapAdResp$AdObject;
import com.tapsdk.tapad.model.entities.TapAdResp$AppObject;
import com.tapsdk.tapad.model.entities.TrackBackData;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import com.tapsdk.tapad.stub.activity.Stub_Install_or_OpenApp_Translucent_Activity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The rules the install rests on: the 500 ms repeat guard, the install switch, and the pending install after a restart. */
@RunWith(RobolectricTestRunner.class)
public class InstallRulesTest {
    private static final String PACKAGE = "com.example.demo";
    /**
     * Wrapped with Collections.synchronizedList; events() copies it before appending the tracker's
     * queued events.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Records each event as its name plus the install_method property, e.g. "install_success
     * restart_detection"; a missing property prints as "null".
     */
    private final EventTracker recorder = (name, payload) -> events.add(name + " " + payload.get("install_method"));
    private Application app;
    private Activity activity;
    private AdInfo adInfo;
    private File apk;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // lastStartTime is what the 500 ms repeat guard compares against; the tests reset it to -1
        // wherever the next install must not be dropped.
        InstallController.lastStartTime = -1;
        // Cleared so no store from an earlier test carries over.
        PendingInstallStore.instance = null;
        AppContextInitializer.appContext = app;
        CacheManager.getInstance().applicationValues.clear();
        // An empty remote config has no package_installer_install_switch key, which is the switch
        // test's null case.
        RemoteConfig.RemoteConfigHolder.INSTANCE.update(Collections.emptyMap());
        AdEventTracker.getInstance().pendingEvents.clear();
        // Added here and removed in tearDown, so each test's recorder only lives for that test.
        AdEventTracker.getInstance().analyticsProviders.add(recorder);
        // Allows install requests; the switch test turns this off to reach the settings screen.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);

        GeneratedMessageLite.Builder appObject = TapAdResp$AppObject.newBuilder();
        TapAdResp$AppObject.setPackageName((TapAdResp$AppObject) appObject.instance, PACKAGE);
        TapAdResp$AppObject.setCdnAppPackage((TapAdResp$AppObject) appObject.instance, "https://ad-material.example/material/demo.apk");
        GeneratedMessageLite.Builder ad = TapAdResp$AdObject.newBuilder();
        TapAdResp$AdObject.setId((TapAdResp$AdObject) ad.instance, "ad-1");
        TapAdResp$AdObject.setApp((TapAdResp$AdObject) ad.instance, (TapAdResp$AppObject) appObject.build());
        adInfo = new AdInfo((TapAdResp$AdObject) ad.build(), new TrackBackData(1, "req-1", "trace-1"));
        // The file sits where CachedApkChecker looks for this ad's apk, so the install finds an
        // apk already on disk; its 1000 bytes become the length saved by savedBeforeRestart.
        apk = CachedApkChecker.apkFile(app, adInfo);
        // Creates the folders the path needs before the stream opens the file.
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[1000]);
        }
    }

    @After
    public void tearDown() {
        AdEventTracker.getInstance().analyticsProviders.remove(recorder);
    }

    /** The events sent so far, "name install_method" (also those the tracker holds until its providers are ready). */
    private List<String> events() {
        List<String> all = new ArrayList<>(events);
        // Queued entries are formatted the same way as the recorder's, so both sources compare
        // alike.
        for (AdEventTracker.QueuedEvent event : AdEventTracker.getInstance().pendingEvents) {
            all.add(event.eventName + " " + event.properties.get("install_method"));
        }
        return all;
    }

    /** The events that report an install: install_success and the app's first launch (ef172820). */
    private List<String> installEvents() {
        List<String> reports = new ArrayList<>();
        for (String event : events()) {
            // Matches by prefix, so "callback" lines and other tracked events are left out.
            if (event.startsWith("install_success") || event.startsWith("ef172820")) reports.add(event);
        }
        return reports;
    }

    private void install() {
        // Each call builds a new InstallController for a rewarded ad in the video_page scene; its
        // result is recorded among the events as "callback true" or "callback false".
        new InstallController(activity, apk, adInfo, TapAdType.RewardedAd, "video_page").installApp(success -> events.add("callback " + success));
    }

    /** Where the install went: "page" (the install page), "settings" (the permission screen), "session" (PackageInstaller) or "none". */
    private String installRoute() throws InterruptedException {
        // The session count is taken before the install, so a new session can be told apart from
        // those left by earlier calls.
        int sessions = app.getPackageManager().getPackageInstaller().getAllSessions().size();
        install();
        // Polls 50 times with 20 ms sleeps, about one second, because the route may appear after
        // install() returns; the first match wins, and no match in that time means the install was
        // dropped.
        for (int i = 0; i < 50; i++) {
            // getNextStartedActivity removes each intent as it reads it, so an intent that does
            // not match is skipped and not seen again.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && started.getComponent().getClassName().equals(Stub_Install_or_OpenApp_Translucent_Activity.class.getName())) return "page";
            if (started != null && Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(started.getAction())) return "settings";
            if (app.getPackageManager().getPackageInstaller().getAllSessions().size() > sessions) return "session";
            Thread.sleep(20);
        }
        return "none";
    }

    @Test
    public void aSecondInstallWithin500MsIsDropped() throws Exception {
        // Switch 0 keeps installs on the install page, so each install that gets through shows as
        // "page".
        RemoteConfig.RemoteConfigHolder.INSTANCE.update(Map.of("package_installer_install_switch", "0"));
        assertEquals("page", installRoute());
        // Guard trace: a second call at the same clock time is dropped, and so is a call at +500
        // ms, so the window includes exactly 500 ms; at +501 ms the install goes through.
        assertEquals("none", installRoute());
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        assertEquals("none", installRoute());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertEquals("page", installRoute());
        // A dropped install does not report a failed callback.
        assertFalse(events().contains("callback false"));
    }

    @Test
    public void onlySwitchValues1And2InstallThroughPackageInstaller() throws Exception {
        // Switch values as the remote config may hold them: absent, several strings, and the
        // Integer 2; only 1 and 2, as string or number, reach a PackageInstaller session, and
        // every other case here falls back to the install page.
        Object[][] cases = {{null, "page"}, {"0", "page"}, {"1", "session"}, {"2", "session"}, {"3", "page"}, {"x", "page"}, {2, "session"}};
        for (Object[] c : cases) {
            // The cases run back to back at the same clock time, so the guard must be reset for
            // each one or every case after the first would be dropped.
            InstallController.lastStartTime = -1;
            RemoteConfig.RemoteConfigHolder.INSTANCE.update(c[0] == null ? Collections.emptyMap() : Map.of("package_installer_install_switch", c[0]));
            // The switch value is the failure message, so a failing case names itself.
            assertEquals(String.valueOf(c[0]), c[1], installRoute());
        }
        // a local experiment's value comes before the remote one
        InstallController.lastStartTime = -1;
        // The cached value is the integer 1 under the exp_-prefixed key; it outweighs the remote
        // "0" and gives a session.
        CacheManager.getInstance().applicationValues.put("exp_package_installer_install_switch", 1);
        RemoteConfig.RemoteConfigHolder.INSTANCE.update(Map.of("package_installer_install_switch", "0"));
        assertEquals("session", installRoute());
        // PackageInstaller needs the user's leave to install apps: without it, the settings screen asks for it
        InstallController.lastStartTime = -1;
        // With the local switch still 1 but install requests refused, the route becomes the
        // settings screen.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        assertEquals("settings", installRoute());
    }

    private SharedPreferences store() {
        // The checks read the stored entry straight from this preferences file, under the key
        // pending_install_info.
        return app.getSharedPreferences("tapad_pending_install", Context.MODE_PRIVATE);
    }

    /** A pending install of the package, saved hoursAgo before a restart of the app. */
    private void savedBeforeRestart(double hoursAgo) throws Exception {
        // The saved size is the apk's length, 1000 bytes.
        PendingInstallStore.getInstance().save(7, PACKAGE, adInfo, TapAdType.RewardedAd, null, apk.length(), "video_page", false);
        // Dropping the in-memory singleton after saving leaves only the stored preferences, as
        // after a restart.
        PendingInstallStore.instance = null;
        JSONObject saved = new JSONObject(store().getString("pending_install_info", null));
        // st becomes now minus hoursAgo; e.g. 23.9 hours is 23.9 × 3,600,000 = 86,040,000 ms, just
        // under 24 hours (86,400,000 ms), while 25 hours is 90,000,000 ms, over it.
        saved.put("st", System.currentTimeMillis() - (long) (hoursAgo * TimeUnit.HOURS.toMillis(1)));
        // commit() writes synchronously, so the checker reads the rewritten timestamp.
        store().edit().putString("pending_install_info", saved.toString()).commit();
        // Events raised by the save are cleared, so only the checker's reports are counted.
        events.clear();
        AdEventTracker.getInstance().pendingEvents.clear();
    }

    @Test
    public void aPendingInstallIsReportedAfterARestartWithin24Hours() throws Exception {
        // not installed yet: kept for a later check
        savedBeforeRestart(23);
        // 23 hours old and the package not installed: nothing is reported and the entry is kept.
        PendingInstallChecker.checkPendingInstall(app);
        assertTrue(installEvents().isEmpty());
        assertNotNull(store().getString("pending_install_info", null));

        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        // Installing the package in the shadow package manager lets later checks find it
        // installed.
        shadowOf(app.getPackageManager()).installPackage(info);

        // saved more than 24 hours ago: dropped, nothing reported
        savedBeforeRestart(25);
        PendingInstallChecker.checkPendingInstall(app);
        assertTrue(installEvents().isEmpty());
        assertNull(store().getString("pending_install_info", null));

        // saved within 24 hours and installed since: reported, then dropped
        savedBeforeRestart(23.9);
        PendingInstallChecker.checkPendingInstall(app);
        // The check reports install_success with method restart_detection, then the first-launch
        // event, which has no install_method, and clears the entry.
        assertEquals(List.of("install_success restart_detection", "ef172820 null"), installEvents());
        assertNull(store().getString("pending_install_info", null));
    }
}
