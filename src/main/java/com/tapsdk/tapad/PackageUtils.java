/*
 * Package-manager helpers that check whether a package is installed, either recording it or
 * reporting lookup errors, and that start an installed app through its launcher intent.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Collections;

public final class PackageUtils {
    public static boolean hasPackageAndRecord(Context context, String packageName) {
        try {
            // Flags 0 asks for basic info only; a NameNotFoundException means the package is not
            // installed and skips the recording step.
            context.getPackageManager().getPackageInfo(packageName, 0);
            InstalledAppsRegistry.Holder.INSTANCE.record(packageName);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) return false;
        PackageInfo p = null;
        try {
            p = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Throwable e) {
            ErrorReporter.report(ErrorCode.FAIL_TO_GET_PACKAGE_INFO, e, Collections.emptyMap());
        }
        return p != null;
    }

    public static boolean launchApp(Context context, String packageName) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            // The intent is null when the package is missing or has no launcher activity.
            if (intent == null) return false;

            Context startContext = ActivityProvider.getContext(context);
            startContext.startActivity(intent);
        } catch (Exception ignored) {
            return false;
        }
        return true;
    }
}
