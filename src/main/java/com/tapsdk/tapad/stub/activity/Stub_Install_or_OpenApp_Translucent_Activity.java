/*
 * Runs one install of an ad's APK. createIntent packs the APK path, ad, ad type and callback into
 * an Intent. onCreate unpacks them, records a pending install under STUB_SESSION_ID and starts the
 * system installer for a result. onActivityResult then checks whether the package is now
 * installed, and only in that case removes the pending record and sends an install report. When no
 * APK file exists, the page opens the app instead if a package name is known, and closes at once.
 */
package com.tapsdk.tapad.stub.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.tapsdk.tapad.TapAdType;
import com.tapsdk.tapad.PackageUtils;
import com.tapsdk.tapad.internal.install.InstallBinder;
import com.tapsdk.tapad.internal.install.InstallController;
import com.tapsdk.tapad.internal.install.InstallReporter;
import com.tapsdk.tapad.internal.install.PendingInstallStore;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.io.File;

/**
 * The install page: an invisible screen that hands the downloaded APK to the system's installer
 * (or opens the app when it is there and no APK is given) and reports the install when the user
 * comes back with the app installed. Until then the install stays pending, for the package-added
 * watch or the check after a restart.
 */
public class Stub_Install_or_OpenApp_Translucent_Activity extends Activity {
    /** The pending-install record of an install through this page (PackageInstaller sessions are positive). */
    public static final int STUB_SESSION_ID = -2;
    /**
     * Request code matched in onActivityResult, so only the installer's result leads to a report.
     */
    private static final int REQUEST_INSTALL = 1;

    public AdInfo adInfo;
    public TapAdType adType;
    public InstallController.InstallCallback callback;
    public File apk;

    /**
     * The APK is sent as an absolute path string and the ad type as its enum name, and onCreate
     * rebuilds both; a null APK or type is sent as a null extra.
     */
    public static Intent createIntent(Context context, File apk, AdInfo adInfo,
                                      InstallController.InstallCallback callback, TapAdType adType) {
        Intent intent = new Intent(context, Stub_Install_or_OpenApp_Translucent_Activity.class);
        intent.putExtra("apk_path", apk != null ? apk.getAbsolutePath() : null);
        intent.putExtra("ad", adInfo);
        intent.putExtra("ad_type", adType != null ? adType.name() : null);
        // The callback cannot go in an Intent as a value, so it travels inside an InstallBinder
        // placed in a Bundle; onCreate gets it back only when the binder it reads is still an
        // InstallBinder.
        Bundle binder = new Bundle();
        binder.putBinder("binder", new InstallBinder(adInfo, callback));
        intent.putExtra("binder", binder);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        adInfo = intent.getParcelableExtra("ad");
        String type = intent.getStringExtra("ad_type");
        // A missing type falls back to InterstitialAd; a name that matches no constant makes
        // valueOf throw IllegalArgumentException.
        adType = type != null ? TapAdType.valueOf(type) : TapAdType.InterstitialAd;
        Bundle binder = intent.getBundleExtra("binder");
        if (binder != null && binder.getBinder("binder") instanceof InstallBinder) {
            callback = ((InstallBinder) binder.getBinder("binder")).callback;
        }
        String path = intent.getStringExtra("apk_path");
        apk = path != null ? new File(path) : null;
        String packageName = adInfo != null && adInfo.appInfo != null ? adInfo.appInfo.packageName : null;
        if (apk == null || !apk.isFile()) {
            if (packageName != null) {
                PackageUtils.launchApp(this, packageName);
            }
            finish();
            return;
        }
        // Taken before installing, so the record holds whether the app was already there.
        boolean installedBefore = PackageUtils.isPackageInstalled(this, packageName);
        // Saved before the installer starts, so the record exists for the other install checks
        // even if this page is gone when the install finishes.
        PendingInstallStore.getInstance().save(STUB_SESSION_ID, packageName, adInfo, adType, callback, apk.length(),
                "install_page", installedBefore);
        // The authority is the host app's package name plus ".tapad.fileprovider"; getUriForFile
        // throws IllegalArgumentException if no provider with that authority covers the file.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".tapad.fileprovider", apk);
        Intent install = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(install, REQUEST_INSTALL);
        } catch (ActivityNotFoundException e) {
            // No installer can handle the APK: drop the pending record and tell the callback the
            // install failed.
            PendingInstallStore.getInstance().removePending(STUB_SESSION_ID);
            if (callback != null) callback.onComplete(false);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PendingInstallStore.PendingInstall pending = PendingInstallStore.getInstance().getPending(STUB_SESSION_ID);
        // resultCode is not used; the installed state decides. If the package is absent, the
        // condition stops before removePending, so the record stays pending.
        if (requestCode == REQUEST_INSTALL && pending != null
                && PackageUtils.isPackageInstalled(this, pending.packageName)
                && PendingInstallStore.getInstance().removePending(STUB_SESSION_ID) != null) {
            InstallReporter.InstallReport.Builder builder = new InstallReporter.InstallReport.Builder();
            builder.packageName = pending.packageName;
            builder.adInfo = pending.adInfo;
            builder.adType = pending.adType;
            builder.callback = pending.callback;
            // Elapsed milliseconds since pending.startTime; for example, a startTime of 10,000 and
            // a current time of 25,000 give 15,000.
            builder.durationMs = System.currentTimeMillis() - pending.startTime;
            builder.triggerSource = pending.source;
            builder.restarted = pending.autoStart;
            if (pending.adInfo != null) {
                builder.trackId = pending.adInfo.trackId;
                if (pending.adInfo.trackBackData != null) builder.requestId = pending.adInfo.trackBackData.reqId;
            }
            builder.installMethod = "install_page";
            builder.eventName = "install_page_result";
            InstallReporter.report(builder.build());
        }
        finish();
    }
}
