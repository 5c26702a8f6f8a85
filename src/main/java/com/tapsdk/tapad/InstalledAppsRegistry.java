package com.tapsdk.tapad;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;

/**
 * The package names of the installed apps, for the bid requests when the media allows it.
 */
public final class InstalledAppsRegistry {
    public volatile ArrayList<String> installedApps = new ArrayList<>();

    public static final class Holder {
        public static final InstalledAppsRegistry INSTANCE = new InstalledAppsRegistry();
    }

    /** Adds a package found installed, once. */
    public synchronized void record(String packageName) {
        if (!installedApps.contains(packageName)) {
            ArrayList<String> names = new ArrayList<>(installedApps);
            names.add(packageName);
            installedApps = names;
        }
    }

    /**
     * When allowed, reads the list again in the background and hands it to the callback; when not,
     * forgets it.
     */
    public void refresh(boolean allowed, RequestHandler.SuccessCallback callback) {
        if (!allowed) {
            installedApps = new ArrayList<>();
            return;
        }
        TaskExecutor.execute(() -> {
            try {
                Context context = AppContextInitializer.appContext;
                ArrayList<String> names = new ArrayList<>();
                for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
                    names.add(info.packageName);
                }
                installedApps = names;
                callback.onSuccess(names);
            } catch (Exception e) {
                callback.onError(e);
            }
        });
    }
}
