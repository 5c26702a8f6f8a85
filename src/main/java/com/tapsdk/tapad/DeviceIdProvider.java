/*
 * Builds the property maps the TapAd core attaches to its events, resolved against the application
 * context when one exists. The device id is the GUID from GuidStore, and getExtendedDeviceInfo,
 * with its alias collectDeviceInfo, adds the app's version name to the base map.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * The TapAd core's device description for its events: the device id is the SDK's GUID.
 */
public final class DeviceIdProvider {
    public final Context context;

    public DeviceIdProvider(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public String getDeviceId() {
        // init runs before each GUID read, so the store has a context before getGuid is called.
        GuidStore.INSTANCE.init(context);
        return GuidStore.INSTANCE.getGuid();
    }

    /** The fields every event carries. */
    public Map<String, Object> getDeviceInfo() {
        // A new map is built on every call, so callers can add keys freely.
        Map<String, Object> info = new HashMap<>();
        info.put("sdk_version", "4.2.0.8");
        info.put("app_package", context.getPackageName());
        info.put("device_id", getDeviceId());
        info.put("os", "android");
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("device_brand", Build.BRAND);
        info.put("device_model", Build.MODEL);
        return info;
    }

    /** getDeviceInfo with the app's version, for the install events. */
    public Map<String, Object> getExtendedDeviceInfo() {
        Map<String, Object> info = getDeviceInfo();
        try {
            // If the package lookup fails, app_version is simply left out of the map.
            info.put("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return info;
    }

    public Map<String, Object> collectDeviceInfo() {
        return getExtendedDeviceInfo();
    }
}
