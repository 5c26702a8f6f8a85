package com.tapsdk.tapad;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import org.json.JSONObject;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Device facts for the TapAd core's requests.
 */
public final class DeviceInfoUtil {
    /** The location service, once a location is asked for. */
    public static volatile LocationManager locationManager;
    /** The Google advertising id once asked for ("" when the device has none); null before. */
    private static volatile String gaid;

    public static String getBrand() {
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    /** The device's name, as the global config request sends it (Build.DEVICE). */
    public static String getDeviceName() {
        return Build.DEVICE == null ? "" : Build.DEVICE;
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
            ActivityManager manager = (ActivityManager) AppContextInitializer.appContext.getSystemService(Context.ACTIVITY_SERVICE);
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

    /** The Android id when the media allows it; "" otherwise. */
    public static String getAndroidId(Context context) {
        TapAdConfig config = TapAdManager.config;
        if (config == null || !config.isCanUseAndroidId) {
            return "";
        }
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return androidId == null ? "" : androidId;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The Google advertising id, asked once of the Play services' id service (a binder call, so
     * never on the main thread); "" when the device has no such service or it does not answer
     * within two seconds.
     */
    public static String getGaid(Context context) {
        if (gaid != null) {
            return gaid;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return "";
        }
        String id = "";
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        if (context.getPackageManager().resolveService(intent, 0) == null) {
            gaid = id;
            return id;
        }
        boolean bound = false;
        try {
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            IBinder binder = bound ? binders.poll(2, TimeUnit.SECONDS) : null;
            if (binder != null) {
                AdvertisingIdInterface service = new AdvertisingIdInterface.Stub.Proxy(binder);
                if (!service.isLimitAdTrackingEnabled() && service.getId() != null) {
                    id = service.getId();
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (bound) {
                try {
                    context.unbindService(connection);
                } catch (Exception ignored) {
                }
            }
        }
        gaid = id;
        return id;
    }

    /** The IMEI when the app may read the phone state and the system still gives it (before Android 10). */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getImei(Context context) {
        if (Build.VERSION.SDK_INT >= 29
                || ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = Build.VERSION.SDK_INT >= 26 ? telephony.getImei() : telephony.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /** The OAID the id lookup found; "" while none is known. */
    public static String getOaid(Context context, TapAdConfig config) {
        return ServiceRegistry.Holder.INSTANCE.getOaid();
    }

    /** The build facts the other device fields leave out, as JSON. */
    public static String getOtherInfo() {
        try {
            JSONObject info = new JSONObject();
            info.put("board", Build.BOARD);
            info.put("bootloader", Build.BOOTLOADER);
            info.put("display", Build.DISPLAY);
            info.put("build_id", Build.ID);
            info.put("tags", Build.TAGS);
            info.put("type", Build.TYPE);
            info.put("sdk_int", Build.VERSION.SDK_INT);
            return info.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
