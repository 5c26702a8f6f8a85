/*
 * Collects device hardware details into a lazily created singleton and writes them into a map for
 * requests. The constructor first loads values cached in preferences from an earlier run. It then
 * measures the screen, and loads or creates a persistent install id and time. Last, it schedules a
 * background task that reads CPU frequency, cameras, sensors and radio version, then saves them
 * back to the cache. Until that task finishes, fillMap reports the cached values, or zeros and
 * empty strings on a first run.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Size;

import com.tapsdk.tapad.group.config.ThreadManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public final class DeviceHardwareInfo {

    public long cpuFreq;

    public String screenResolution;

    public int screenDpi;

    public int cameraCount;

    public long cameraMaxPixels;

    public float cameraMaxZoom;

    public int sensorCount;

    public String radioVersion;

    public String installId = "";

    public long installTime = 0;

    public static volatile DeviceHardwareInfo instance;

    /**
     * The first call builds the instance, which starts the background task; later calls return the
     * same object.
     */
    public static synchronized DeviceHardwareInfo getInstance() {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceHardwareInfo();
                }
            }
        }
        return instance;
    }

    /**
     * Loading the cache before the background task starts means the fields hold last run's values
     * instead of zeros while the fresh reads are pending. Every step needs ContextHolder.context;
     * failures are swallowed and leave defaults.
     */
    public DeviceHardwareInfo() {
        screenResolution = "";
        radioVersion = "";
        loadCachedInfo();
        loadScreenMetrics();
        try {
            installId = ContextHolder.context.getSharedPreferences("tapad_device_info", Context.MODE_PRIVATE).getString("fInstallId", "");
            installTime = ContextHolder.context.getSharedPreferences("tapad_device_info", Context.MODE_PRIVATE).getLong("fInstall", 0);
        } catch (Exception e) {
            installId = "";
        }

        // An id is created only when none could be read. If preferences cannot be written, a new
        // id and time are made in each process. The two values are saved in separate apply calls
        // under the same file.
        if (TextUtils.isEmpty(installId)) {
            try {
                installId = UUID.randomUUID().toString();
                installTime = System.currentTimeMillis();
                ContextHolder.context.getSharedPreferences("tapad_device_info", Context.MODE_PRIVATE).edit().putString("fInstallId", installId).apply();
                ContextHolder.context.getSharedPreferences("tapad_device_info", Context.MODE_PRIVATE).edit().putLong("fInstall", installTime).apply();
            } catch (Exception ignored) {

            }
        }

        ThreadManager.execute(new Runnable() {
            @Override
            public final void run() {
                long cpuFre = DeviceHardwareInfo.readLongFromFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
                // A zero or negative result, which is what readLongFromFile returns for a missing
                // or unreadable file, falls back to the scaling maximum.
                if (cpuFre <= 0L) {
                    cpuFre = DeviceHardwareInfo.readLongFromFile("/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq");
                }

                cpuFreq = cpuFre;
                DeviceHardwareInfo.this.loadCameraInfo();
                DeviceHardwareInfo.loadSensorCount(DeviceHardwareInfo.this);
                DeviceHardwareInfo.loadRadioVersion(DeviceHardwareInfo.this);
                // Screen metrics and the install id are not part of this cache; the screen is
                // measured again in every constructor.
                DeviceHardwareInfo.saveCachedInfo(DeviceHardwareInfo.this);
            }
        });
    }

    /**
     * Parses only the first line, trimmed. It returns 0 for a missing file, an empty line, a
     * non-numeric value or any error. A file holding "1800000" gives 1800000.
     */
    public static long readLongFromFile(String filePath) {
        long value = 0L;

        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return 0L;
            }

            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line = reader.readLine();
            reader.close();
            if (line != null && !line.trim().isEmpty()) {
                value = Long.parseLong(line.trim());
            }
        } catch (Exception ignored) {

        }

        return value;
    }

    public final void loadScreenMetrics() {
        try {
            DisplayMetrics dm = ContextHolder.context.getResources().getDisplayMetrics();
            screenResolution = dm.widthPixels + "x" + dm.heightPixels;
            screenDpi = dm.densityDpi;
        } catch (Exception ignored) {

        }
    }

    public final void loadCameraInfo() {
        try {
            CameraManager cm = (CameraManager) ContextHolder.context.getSystemService(Context.CAMERA_SERVICE);
            if (cm != null) {
                String[] idList = cm.getCameraIdList();
                // The count is set from the id list even if reading characteristics later fails
                // for some cameras.
                cameraCount = idList.length;
                long maxPixels = 0L;
                float maxZoom = 0.0F;

                for (int index = 0; index < idList.length; ++index) {
                    String id = idList[index];

                    try {
                        CameraCharacteristics cc = cm.getCameraCharacteristics(id);
                        Size pixelSize = cc.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);
                        if (pixelSize != null) {
                            // Widening to long before multiplying keeps large sensors from
                            // overflowing int; a 4000x3000 array gives 12,000,000.
                            long pixels = (long) pixelSize.getWidth() * (long) pixelSize.getHeight();
                            if (pixels > maxPixels) {
                                maxPixels = pixels;
                            }
                        }

                        Float maxZoomValue = cc.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
                        if (maxZoomValue != null && maxZoomValue > maxZoom) {
                            maxZoom = maxZoomValue;
                        }
                    } catch (CameraAccessException ignored) {

                    }
                }

                cameraMaxPixels = maxPixels;
                cameraMaxZoom = maxZoom;
            }
        } catch (Exception ignored) {

        }
    }

    public static void loadSensorCount(DeviceHardwareInfo info) {
        try {
            SensorManager sm = (SensorManager) ContextHolder.context.getSystemService(Context.SENSOR_SERVICE);
            if (sm != null) {
                List<Sensor> sensors = sm.getSensorList(Sensor.TYPE_ALL);
                // TYPE_ALL counts every sensor the manager lists; when the manager is null, the
                // cached count is kept.
                info.sensorCount = sensors != null ? sensors.size() : 0;
            }
        } catch (Exception ignored) {

        }
    }

    public static void loadRadioVersion(DeviceHardwareInfo info) {
        try {
            String version = Build.getRadioVersion();
            // A null or empty version keeps the cached value.
            if (version != null && !version.isEmpty()) {
                info.radioVersion = version;
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Keys that are absent, as on a first run, give 0 or an empty string; these keys must match
     * the ones saveCachedInfo writes.
     */
    public final void loadCachedInfo() {
        try {
            SharedPreferences prefs = ContextHolder.context.getSharedPreferences("dirichlet_device_http_infos_cache", Context.MODE_PRIVATE);
            cpuFreq = prefs.getLong("extraInfo_cpuFre", 0L);
            cameraCount = prefs.getInt("extraInfo_cameraCount", 0);
            cameraMaxPixels = prefs.getLong("extraInfo_cameraMaxPixels", 0L);
            cameraMaxZoom = prefs.getFloat("extraInfo_cameraMaxZoom", 0.0F);
            sensorCount = prefs.getInt("extraInfo_sensorCount", 0);
            radioVersion = prefs.getString("extraInfo_radioVersion", "");
        } catch (Exception ignored) {

        }
    }

    public static void saveCachedInfo(DeviceHardwareInfo info) {
        try {
            SharedPreferences.Editor editor = ContextHolder.context.getSharedPreferences("dirichlet_device_http_infos_cache", Context.MODE_PRIVATE).edit();
            editor.putLong("extraInfo_cpuFre", info.cpuFreq);
            editor.putInt("extraInfo_cameraCount", info.cameraCount);
            editor.putLong("extraInfo_cameraMaxPixels", info.cameraMaxPixels);
            editor.putFloat("extraInfo_cameraMaxZoom", info.cameraMaxZoom);
            editor.putInt("extraInfo_sensorCount", info.sensorCount);
            editor.putString("extraInfo_radioVersion", info.radioVersion);
            editor.apply();
        } catch (Exception ignored) {

        }
    }

    /**
     * Values go in boxed as Long, String, Integer and Float, under fixed snake_case keys.
     */
    @SuppressWarnings("unchecked")
    public final void fillMap(HashMap map) {
        map.put("cpu_fre", cpuFreq);
        map.put("screen_resolution", screenResolution);
        map.put("screen_dpi", screenDpi);
        map.put("camera_count", cameraCount);
        map.put("camera_max_pixels", cameraMaxPixels);
        map.put("camera_max_zoom", cameraMaxZoom);
        map.put("sensor_count", sensorCount);
        map.put("radio_version", radioVersion);
    }
}
