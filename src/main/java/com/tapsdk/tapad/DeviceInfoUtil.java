package com.tapsdk.tapad;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

import org.json.JSONObject;

/**
 * Device facts for the TapAd core's requests.
 */
public final class DeviceInfoUtil {
    /** The location service, once a location is asked for. */
    public static volatile LocationManager locationManager;

    public static String getBrand() {
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    /** A large screen (smallest width 600dp or more) is a tablet. */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE
                || context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** {free, total} memory in bytes; {-1, -1} when unknown. */
    public static long[] getMemoryInfo() {
        try {
            ActivityManager manager = (ActivityManager) AdSdkInitializer2.appContext.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(info);
            return new long[]{info.availMem, info.totalMem};
        } catch (Exception e) {
            return new long[]{-1, -1};
        }
    }

    /** The size of the data partition in KB; 0 when unknown. */
    public static long getRomSize() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            return stat.getTotalBytes() / 1024;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The ids that let the server carry the device over from earlier ids: the SDK's GUID and,
     * when the media allows it, the Android id; as JSON.
     */
    public static String getTransitionIds(Context context, TapAdConfig config) {
        try {
            JSONObject ids = new JSONObject();
            GuidStore.INSTANCE.init(context);
            ids.put("guid", GuidStore.INSTANCE.getGuid());
            if (config.isCanUseAndroidId) {
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (androidId != null) ids.put("android_id", androidId);
            }
            return ids.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
