package com.tapsdk.tapad;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The package names of the installed apps, for the bid requests when the media allows it.
 */
public final class InstalledAppsRegistry {
    public volatile List<String> installedApps = new ArrayList<>();

    public static final class Holder {
        public static final InstalledAppsRegistry INSTANCE = new InstalledAppsRegistry();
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
                Context context = AdSdkInitializer2.appContext;
                List<String> names = new ArrayList<>();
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
