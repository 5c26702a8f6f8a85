/*
 * Collects, once per process, what the host app is: its package name, version name, label, process
 * name and the install source that PackageManager reports. getInstance builds the shared instance
 * lazily from ContextHolder.context. The constructor fills each field that the API level and
 * lookups allow, and leaves the rest at their empty defaults. buildAppObject copies the package,
 * version and name into a DirichletSdk$AppObject message.
 */
package com.tapsdk.tapad;

import android.app.Application;
import android.content.Context;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.tapsdk.tapad.group.entities.DirichletSdk$AppObject;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;

/**
 * The app the SDK runs in: its package, version, process and where it was installed from.
 */
public final class AppInfo {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile AppInfo instance;

    public String packageName = "";
    public String appVersion = "";
    public String appName = "";
    public String processName = "";
    /** The package that installed the app ("" when unknown, e.g. adb). */
    public String initiatingPackageName = "";
    /** PackageInstaller's package source (0 unspecified, 1 other, 2 store, ...), from Android 13. */
    public int packageSource = 0;

    /**
     * The first call fixes the instance for the process. If ContextHolder.context is still null
     * then, the instance keeps only processName and empty strings for everything else.
     */
    public static AppInfo getInstance() {
        if (instance == null) {
            synchronized (AppInfo.class) {
                if (instance == null) {
                    instance = new AppInfo(ContextHolder.context);
                }
            }
        }
        return instance;
    }

    public AppInfo(Context context) {
        // Application.getProcessName exists from API 28; on older devices processName stays "".
        if (Build.VERSION.SDK_INT >= 28) {
            processName = Application.getProcessName();
        }
        if (context == null) return;
        packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            // versionName may be null, so it is stored as "" to keep every field non-null.
            appVersion = info.versionName == null ? "" : info.versionName;
            appName = String.valueOf(pm.getApplicationLabel(context.getApplicationInfo()));
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // getInstallSourceInfo needs API 30 and getPackageSource needs API 33; below those, the
        // install fields keep their defaults.
        if (Build.VERSION.SDK_INT >= 30) {
            try {
                InstallSourceInfo source = pm.getInstallSourceInfo(packageName);
                initiatingPackageName = source.getInitiatingPackageName() == null ? "" : source.getInitiatingPackageName();
                if (Build.VERSION.SDK_INT >= 33) {
                    packageSource = source.getPackageSource();
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
    }

    /**
     * Sets only package, version and name on the builder's message; the process name and install
     * source are not sent.
     */
    public DirichletSdk$AppObject buildAppObject() {
        GeneratedMessageLite.Builder builder = DirichletSdk$AppObject.newBuilder();
        DirichletSdk$AppObject app = (DirichletSdk$AppObject) builder.instance;
        DirichletSdk$AppObject.setPackageName(app, packageName);
        DirichletSdk$AppObject.setAppVersion(app, appVersion);
        DirichletSdk$AppObject.setAppName(app, appName);
        return (DirichletSdk$AppObject) builder.build();
    }
}
