/*
 * Singleton snapshot of device settings, locale values and an emulator heuristic, which
 * putSettingsInto copies into analytics params. Construction first loads the last saved values
 * from a private SharedPreferences file, so the fields hold data right away. It then hands
 * collectSettings to ThreadManager.syncExecute, which reads current values and writes them back
 * under the same keys. A failed setting read falls back to an empty string or false, while a
 * failed locale read keeps the cached values.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.tapsdk.tapad.group.config.ThreadManager;

import java.util.HashMap;
import java.util.Locale;

public final class DeviceInfoCache {

    // ==================== 设备设置信息 ====================
    public String deviceNickName = "";

    public String defaultInputMethod = "";

    /**
     * True only when the secure setting equals 1; the other boolean settings below follow the same
     * rule.
     */
    public boolean accessibilityEnabled = false;

    public boolean touchExplorationEnabled = false;

    public boolean developmentSettingsEnabled = false;

    public boolean dataRoamingEnabled = false;

    public boolean usbDebugEnabled = false;

    public boolean airplaneModeEnabled = false;

    /**
     * Verdict of the heuristic in collectSettings, cached like the settings.
     */
    public boolean isSimulator = false;

    /**
     * The ISO3 language and country codes come from the resource configuration's locale, while
     * localeDisplayLanguage comes from Locale.getDefault().
     */
    public String localeIso3Language = "";

    public String localeIso3Country = "";

    public String bluetoothName = "";

    public String localeDisplayLanguage = "";

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built cache.
     */
    public static volatile DeviceInfoCache instance;

    /**
     * Copies the current field values into params under fixed keys, overwriting keys already
     * present. The values are whatever the cache load or collectSettings last set.
     */
    public void putSettingsInto(HashMap<String, Object> params) {
        params.put("device_nick_name", deviceNickName);
        params.put("default_input_method", defaultInputMethod);
        params.put("accessibility_enabled", accessibilityEnabled);
        params.put("touch_exploration_enabled", touchExplorationEnabled);
        params.put("development_settings_enabled", developmentSettingsEnabled);
        params.put("data_roaming", dataRoamingEnabled);
        params.put("usb_debug", usbDebugEnabled);
        params.put("airplane_mode", airplaneModeEnabled);
        params.put("locale_iso3_language", localeIso3Language);
        params.put("locale_iso3_country", localeIso3Country);
        params.put("bluetooth_name", bluetoothName);
        params.put("locale_display_language", localeDisplayLanguage);
        params.put("is_simulator", isSimulator);
    }

    /**
     * The cache load comes first, so the fields hold the saved values even if collectSettings has
     * not run yet or fails.
     */
    public DeviceInfoCache() {
        loadCachedSettings();
        ThreadManager.syncExecute(this::collectSettings);
    }

    /**
     * Creates the instance lazily on first call, and its constructor runs the cache load and
     * collection.
     */
    public static synchronized DeviceInfoCache getInstance() {
        if (instance == null) {
            synchronized (DeviceInfoCache.class) {
                if (instance == null) {
                    instance = new DeviceInfoCache();
                }
            }
        }
        return instance;
    }

    /**
     * Keys mirror those written at the end of collectSettings, and the defaults apply on first
     * run. If the preferences can't be opened, every field keeps its initializer.
     */
    public void loadCachedSettings() {
        try {
            SharedPreferences prefs = ContextHolder.context.getSharedPreferences(
                    "dirichlet_device_http_infos_cache", Context.MODE_PRIVATE);

            deviceNickName = prefs.getString("settingsInfo_deviceNickName", "");
            defaultInputMethod = prefs.getString("settingsInfo_defaultInputMethod", "");
            accessibilityEnabled = prefs.getBoolean("settingsInfo_accessibilityEnabled", false);
            touchExplorationEnabled = prefs.getBoolean("settingsInfo_touchExplorationEnabled", false);
            developmentSettingsEnabled = prefs.getBoolean("settingsInfo_developmentSettingsEnabled", false);
            dataRoamingEnabled = prefs.getBoolean("settingsInfo_dataRoaming", false);
            usbDebugEnabled = prefs.getBoolean("settingsInfo_usbDebug", false);
            airplaneModeEnabled = prefs.getBoolean("settingsInfo_airplaneMode", false);
            localeIso3Language = prefs.getString("settingsInfo_localeIso3Language", "");
            localeIso3Country = prefs.getString("settingsInfo_localeIso3Country", "");
            bluetoothName = prefs.getString("settingsInfo_bluetoothName", "");
            localeDisplayLanguage = prefs.getString("settingsInfo_localeDisplayLanguage", "");
            isSimulator = prefs.getBoolean("settingsInfo_isSimulator", false);
        } catch (Exception ignored) {
        }
    }

    public void collectSettings() {
        String name = "";
        try {
            // A null result, for example an absent setting, becomes an empty string below.
            name = Settings.Global.getString(ContextHolder.context.getContentResolver(), "device_name");
        } catch (Exception ignored) {
        }
        deviceNickName = name != null ? name : "";

        String inputMethod = "";
        try {
            inputMethod = Settings.Secure.getString(ContextHolder.context.getContentResolver(), "default_input_method");
            if (inputMethod == null) inputMethod = "";
        } catch (Exception ignored) {
        }
        defaultInputMethod = inputMethod;

        int accessibility = 0;
        try {
            accessibility = Settings.Secure.getInt(ContextHolder.context.getContentResolver(), "accessibility_enabled", 0);
        } catch (Exception ignored) {
        }
        // Any value other than 1, including the default 0 for an absent setting, means false.
        accessibilityEnabled = accessibility == 1;

        int touchExploration = 0;
        try {
            touchExploration = Settings.Secure.getInt(ContextHolder.context.getContentResolver(), "touch_exploration_enabled", 0);
        } catch (Exception ignored) {
        }
        touchExplorationEnabled = touchExploration == 1;

        int devSettings = 0;
        try {
            devSettings = Settings.Global.getInt(ContextHolder.context.getContentResolver(), "development_settings_enabled", 0);
        } catch (Exception ignored) {
        }
        developmentSettingsEnabled = devSettings == 1;

        int dataRoaming = 0;
        try {
            dataRoaming = Settings.Global.getInt(ContextHolder.context.getContentResolver(), "data_roaming", 0);
        } catch (Exception ignored) {
        }
        dataRoamingEnabled = dataRoaming == 1;

        int usbDebug = 0;
        try {
            usbDebug = Settings.Global.getInt(ContextHolder.context.getContentResolver(), "adb_enabled", 0);
        } catch (Exception ignored) {
        }
        usbDebugEnabled = usbDebug == 1;

        int airplaneMode = 0;
        try {
            airplaneMode = Settings.Global.getInt(ContextHolder.context.getContentResolver(), "airplane_mode_on", 0);
        } catch (Exception ignored) {
        }
        airplaneModeEnabled = airplaneMode == 1;

        String btName = "";
        try {
            btName = Settings.Secure.getString(ContextHolder.context.getContentResolver(), "bluetooth_name");
            if (btName == null) btName = "";
        } catch (Exception ignored) {
        }
        bluetoothName = btName;

        try {
            // On failure, both codes keep their earlier values instead of being cleared.
            Locale locale = ContextHolder.context.getResources().getConfiguration().locale;
            localeIso3Language = locale.getISO3Language();
            localeIso3Country = locale.getISO3Country();
        } catch (Exception ignored) {
        }

        Locale defaultLocale = Locale.getDefault();
        localeDisplayLanguage = defaultLocale.getDisplayLanguage();

        // Emulator heuristic. The device is flagged when the fingerprint starts with generic or
        // contains vbox or test-keys, or when model, serial, manufacturer, brand and device, or
        // product match the listed markers. It is also flagged when the network operator name is
        // android or no activity can handle a dial intent. Any exception keeps false.
        boolean sim = false;
        try {
            Context ctx = ContextHolder.context;
            Intent intent = new Intent();
            intent.setData(Uri.parse("tel:123456"));
            intent.setAction("android.intent.action.DIAL");
            // A device where no activity resolves the dial intent counts as an emulator in the
            // operator check below.
            boolean canHandleDial = intent.resolveActivity(ctx.getPackageManager()) != null;

            String fingerprint = Build.FINGERPRINT;
            if (!fingerprint.startsWith("generic")
                    && !fingerprint.toLowerCase().contains("vbox")
                    && !fingerprint.toLowerCase().contains("test-keys")) {
                String model = Build.MODEL;
                // The brand and device term flags the device only when both start with generic.
                if ((!model.contains("google_sdk") && !model.contains("Emulator") && !model.contains("MuMu") && !model.contains("virtual"))
                        && !Build.SERIAL.equalsIgnoreCase("android")
                        && !Build.MANUFACTURER.contains("Genymotion")
                        && (!Build.BRAND.startsWith("generic") || !Build.DEVICE.startsWith("generic"))
                        && !"google_sdk".equals(Build.PRODUCT)) {
                    TelephonyManager telephonyManager = (TelephonyManager)
                            ctx.getSystemService(Context.TELEPHONY_SERVICE);
                    String operator = telephonyManager.getNetworkOperatorName();
                    // For example, operator "android" gives true even when dialing resolves, and a
                    // real operator name gives false only if dialing also resolves.
                    if (!operator.equalsIgnoreCase("android") && canHandleDial) {
                        sim = false;
                    } else {
                        sim = true;
                    }
                } else {
                    sim = true;
                }
            } else {
                sim = true;
            }
        } catch (Exception ignored) {
        }
        isSimulator = sim;

        // Saves the values under the keys loadCachedSettings reads; apply writes asynchronously,
        // so an immediate reload may still see the old values.
        try {
            SharedPreferences.Editor editor = ContextHolder.context.getSharedPreferences(
                    "dirichlet_device_http_infos_cache", Context.MODE_PRIVATE).edit();
            editor.putString("settingsInfo_deviceNickName", deviceNickName);
            editor.putString("settingsInfo_defaultInputMethod", defaultInputMethod);
            editor.putBoolean("settingsInfo_accessibilityEnabled", accessibilityEnabled);
            editor.putBoolean("settingsInfo_touchExplorationEnabled", touchExplorationEnabled);
            editor.putBoolean("settingsInfo_developmentSettingsEnabled", developmentSettingsEnabled);
            editor.putBoolean("settingsInfo_dataRoaming", dataRoamingEnabled);
            editor.putBoolean("settingsInfo_usbDebug", usbDebugEnabled);
            editor.putBoolean("settingsInfo_airplaneMode", airplaneModeEnabled);
            editor.putString("settingsInfo_localeIso3Language", localeIso3Language);
            editor.putString("settingsInfo_localeIso3Country", localeIso3Country);
            editor.putString("settingsInfo_bluetoothName", bluetoothName);
            editor.putString("settingsInfo_localeDisplayLanguage", localeDisplayLanguage);
            editor.putBoolean("settingsInfo_isSimulator", isSimulator);
            editor.apply();
        } catch (Exception ignored) {
        }
    }
}
