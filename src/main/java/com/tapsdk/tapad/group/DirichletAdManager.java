package com.tapsdk.tapad.group;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The media's handle on the mediation SDK. The mediation state itself is kept by
 * DirichletAdManager2.
 */
public final class DirichletAdManager {
    /** Request code of the permission request made by requestPermissionIfNecessary. */
    public static final int PERMISSION_REQUEST_CODE = 0x7ad1;

    private static final DirichletAdManager instance = new DirichletAdManager();

    public static DirichletAdManager get() {
        return instance;
    }

    /**
     * Asks for the permissions the ads use (phone state, location, and storage before Android
     * 10) that the app declares in its manifest and has not been granted yet. Nothing is asked
     * when all are granted, or for a missing or finishing activity.
     */
    public void requestPermissionIfNecessary(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        List<String> wanted = new ArrayList<>(Arrays.asList(
                "android.permission.READ_PHONE_STATE",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION"));
        if (Build.VERSION.SDK_INT < 29) {
            wanted.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }
        List<String> declared = new ArrayList<>();
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                declared.addAll(Arrays.asList(info.requestedPermissions));
            }
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        final List<String> missing = new ArrayList<>();
        for (String permission : wanted) {
            if (declared.contains(permission)
                    && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            activity.runOnUiThread(() -> ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), PERMISSION_REQUEST_CODE));
        }
    }

    public DirichletAdNative createAdNative(Activity activity) {
        return new DirichletAdNativeImpl(activity);
    }
}
