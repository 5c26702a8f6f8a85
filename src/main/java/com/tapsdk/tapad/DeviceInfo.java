/*
 * Holds one process-wide description of the device for the mediation's requests and turns it into
 * a DeviceObject protobuf. The constructor reads the CPU count, boot time, screen size and tablet
 * type. It restores the server-assigned id and the OAID from the "dirichlet_device_info"
 * preferences. It reads the Android id and IMEI only when the mediation config allows them.
 * setDeviceId and OaidRecorder write back to those same preferences, and buildDeviceObject copies
 * the field values as they stand when it is called.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.tapsdk.tapad.group.DirichletAdConfig;
import com.tapsdk.tapad.group.config.DirichletAdManager2;
import com.tapsdk.tapad.group.entities.DirichletSdk$DeviceObject;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;

/**
 * The device as the mediation describes it. Ids the media does not allow (its custom controller)
 * stay empty. primaryId is the device id the mediation server assigned, kept across runs.
 */
public final class DeviceInfo {
    private static final String PREFS = "dirichlet_device_info";
    private static volatile DeviceInfo instance;

    public static volatile String oaid = "";

    public String imei = "";
    public String androidId = "";
    public String drmId = "";
    public String adnDeviceId = "";
    public String primaryId = "";
    /** 1 phone, 2 tablet. */
    public int deviceType = 1;
    public int cpuCount;
    public int screenWidth;
    public int screenHeight;
    /** When the device booted, in ms since the epoch. */
    public long bootTime;
    public final OaidRecorder oaidRecorder = new OaidRecorder();

    public static DeviceInfo getInstance() {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo();
                }
            }
        }
        return instance;
    }

    public DeviceInfo() {
        cpuCount = Runtime.getRuntime().availableProcessors();
        // Wall-clock time minus time since boot gives the boot instant. For example, 1,000,000,000
        // ms now with 3,600,000 ms elapsed gives 996,400,000.
        bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        Context context = ContextHolder.context;
        // With no context yet, the screen fields stay 0, deviceType stays 1 and every id stays "".
        // getInstance keeps that instance once it is built.
        if (context == null) return;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        deviceType = DeviceInfoUtil.isTablet(context) ? 2 : 1;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        primaryId = prefs.getString("device_id", "");
        // adnDeviceId always mirrors primaryId, both here and in setDeviceId.
        adnDeviceId = primaryId;
        // The in-memory static value is the default, so it survives when no OAID was saved.
        oaid = prefs.getString("oaid", oaid);
        DirichletAdConfig config = DirichletAdManager2.getInstance().config;
        // A null config counts as permission. Only the custom controller's answer can block these
        // reads.
        boolean androidIdAllowed = config == null || config.mCustomController.isCanUseAndroidId();
        boolean phoneStateAllowed = config == null || config.mCustomController.isCanUsePhoneState();
        if (androidIdAllowed) {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            androidId = id == null ? "" : id;
        }
        // Android 10 and later give the IMEI to system apps only.
        if (phoneStateAllowed && Build.VERSION.SDK_INT < 29) {
            try {
                TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String id = telephony.getDeviceId();
                imei = id == null ? "" : id;
            } catch (SecurityException e) {
                imei = "";
            }
        }
    }

    /** Keeps the device id the mediation server gave this device. */
    public synchronized void setDeviceId(String deviceId) {
        // The new id replaces the restored one in memory at once. The preference write through
        // apply happens asynchronously.
        primaryId = deviceId;
        adnDeviceId = deviceId;
        Context context = ContextHolder.context;
        if (context != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("device_id", deviceId).apply();
        }
    }

    public DirichletSdk$DeviceObject buildDeviceObject() {
        GeneratedMessageLite.Builder builder = DirichletSdk$DeviceObject.newBuilder();
        // The setters change the builder's own message in place, and build() then returns it.
        DirichletSdk$DeviceObject device = (DirichletSdk$DeviceObject) builder.instance;
        DirichletSdk$DeviceObject.setOsType(device, 1);
        DirichletSdk$DeviceObject.setOsVersion(device, Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE);
        DirichletSdk$DeviceObject.setModel(device, Build.MODEL == null ? "" : Build.MODEL);
        DirichletSdk$DeviceObject.setBrand(device, DeviceInfoUtil.getBrand());
        DirichletSdk$DeviceObject.setManufacturer(device, Build.MANUFACTURER == null ? "" : Build.MANUFACTURER);
        DirichletSdk$DeviceObject.setScreenWidth(device, screenWidth);
        DirichletSdk$DeviceObject.setScreenHeight(device, screenHeight);
        DirichletSdk$DeviceObject.setAndroidId(device, androidId);
        DirichletSdk$DeviceObject.setOaid(device, oaid == null ? "" : oaid);
        DirichletSdk$DeviceObject.setDeviceId(device, primaryId);
        // A null user agent is sent as "", like the other nullable Build fields above.
        DirichletSdk$DeviceObject.setUserAgent(device, UserAgentProvider.SingletonHolder.INSTANCE.userAgent == null ? "" : UserAgentProvider.SingletonHolder.INSTANCE.userAgent);
        return (DirichletSdk$DeviceObject) builder.build();
    }

    /** Keeps the outcome of the OAID lookup. */
    public static final class OaidRecorder {
        public volatile String lastError = "";

        /**
         * The saved OAID is only read back when a DeviceInfo is constructed. The static oaid field
         * is left as it is.
         */
        public void recordOaid(String value) {
            Context context = ContextHolder.context;
            if (context != null) {
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("oaid", value).apply();
            }
            // A success clears any earlier error, so lastError describes only the latest outcome.
            lastError = "";
        }

        public void recordError(String message) {
            // A null message is stored as "", so lastError is never null.
            lastError = message == null ? "" : message;
        }
    }
}
