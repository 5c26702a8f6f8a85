/*
 * Analytics singleton for the process, driven by init and then recordEvent. The first init reads
 * an event allow-list, an event count and the previous session id from CompassStorage's preference
 * store, and saves this instance's random session id. It then configures a Compass instance on the
 * "dirichlet_adn" channel, merges SDK-level global params into it, and records an init event
 * enriched with app, device and settings details. Later, recordEvent layers the caller's params
 * over a fresh base map and queues the event through the Compass event queue under that queue's
 * lock. Nothing is recorded before initialized is set, and every exception is caught and printed.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tapsdk.tapad.group.config.DirichletAdManager2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class AnalyticsTracker {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built tracker.
     */
    public static volatile AnalyticsTracker instance;

    public boolean initialized = false;
    public CompassCore compass = null;
    public CompassConfig compassConfig = null;
    /**
     * Made once per tracker instance and sent as session_id with every event; init also saves it
     * through the preference store.
     */
    public final String sessionId = UUID.randomUUID().toString();
    /**
     * Allow-list of event names. When it is empty, recordEvent lets every event type through.
     */
    public ArrayList eventKeys = new ArrayList();
    public CompassStorage storage = null;
    /**
     * Gates sendEvent; init loads it from storage.
     */
    public boolean sendEnabled = true;
    /**
     * Count passed with every queued event; init loads it and clamps it to at least 1.
     */
    public int eventCount = 1;

    /**
     * Static and read during init, then sent as previous_session_id in the init event; empty when
     * there is no store or the read fails.
     */
    public static String previousSessionId = "";

    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            synchronized (AnalyticsTracker.class) {
                if (instance == null) {
                    instance = new AnalyticsTracker();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Only a completed init short-circuits here. An exception thrown before initialized is set
        // leaves it false, so a later call starts over.
        if (initialized) return;

        long startTime = System.currentTimeMillis();
        try {
            // Creates the shared CompassStorage lazily, with double-checked locking on its class.
            if (CompassStorage.instance == null) {
                synchronized (CompassStorage.class) {
                    if (CompassStorage.instance == null) {
                        CompassStorage.instance = new CompassStorage(context);
                    }
                }
            }
            storage = CompassStorage.instance;
            String appKey = null;
            String deviceId = null;

            if (TextUtils.isEmpty(appKey)) {
                appKey = "YOUR_APP_KEY";
            }
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = storage.getDeviceId();
            }

            PreferenceStore keyStore = storage.store;
            if (keyStore == null) {
                eventKeys = new ArrayList();
            } else {
                try {
                    // A stored set restricts which events recordEvent passes. A missing store or a
                    // failed read leaves the list empty, which turns filtering off.
                    Set keySet = keyStore.getStringSet("countly_events", new HashSet());
                    eventKeys = new ArrayList(keySet);
                } catch (Exception e) {
                    eventKeys = new ArrayList();
                }
            }
            sendEnabled = storage.isSendEnabled();

            PreferenceStore countStore = storage.store;
            if (countStore != null) {
                try {
                    // Uses the stored value only when PreferenceStore.isAvailable(); otherwise 0,
                    // which the clamp below raises to 1.
                    eventCount = PreferenceStore.isAvailable()
                            ? countStore.preferences.getInt("countly_count", 1) : 0;
                } catch (Exception e) {
                    eventCount = 1;
                }
            } else {
                eventCount = 1;
            }

            PreferenceStore previousStore = storage.store;
            if (previousStore == null) {
                previousSessionId = "";
            } else {
                try {
                    // Read before saveSessionId runs below, so the value comes from what the store
                    // held before this instance saved its own id.
                    previousSessionId = PreferenceStore.isAvailable()
                            ? previousStore.preferences.getString("session_id", "") : "";
                } catch (Exception e) {
                    previousSessionId = "";
                }
            }

            PreferenceStore sessionStore = storage.store;
            if (sessionStore != null) {
                try {
                    sessionStore.saveSessionId(sessionId);
                } catch (Exception ignored) {
                }
            }

            // For example, a stored 0, or the 0 from an unavailable store, becomes 1.
            if (eventCount < 1) {
                eventCount = 1;
            }

            compassConfig = new CompassConfig(context, appKey, deviceId);
            compassConfig.loggingEnabled = false;
            compassConfig.sendMode = 1;
            compassConfig.enabled = true;
            compassConfig.setChannel("dirichlet_adn");

            compassConfig.userId = DeviceHardwareInfo.getInstance().installId;

            // 基础SDK参数
            HashMap<String, Object> params = new HashMap<>();
            params.put("sdk_version", "4.2.0.8");
            params.put("media_id", DirichletAdManager2.getInstance().mediaId + "");
            params.put("app_package", context.getPackageName());

            // The global params are merged into the instance's map, which is created first if
            // absent so putAll never sees null.
            compass = CompassFactory.get("dirichlet_adn");
            compass.init(compassConfig);
            GlobalParams globalParams = compass.globalParams;
            if (globalParams.values == null) {
                globalParams.values = new HashMap<>();
            }
            globalParams.values.putAll(params);

            // Must be set before the init event, because recordEvent returns early while this is
            // false.
            initialized = true;

            // recordEvent later merges these entries over a second fresh base map, so the values
            // added here win on matching keys.
            HashMap<String, Object> initParams = buildBaseParams();

            initParams.put("previous_session_id", previousSessionId);

            AppInfo appInfo = AppInfo.getInstance();
            initParams.put("initiating_package_name", appInfo.initiatingPackageName);
            initParams.put("package_source", appInfo.packageSource);
            initParams.put("process_name", appInfo.processName);

            DeviceInfo info = DeviceInfo.getInstance();
            initParams.put("imei", info.imei);
            initParams.put("device_type", info.deviceType);
            initParams.put("cpu_count", info.cpuCount);
            initParams.put("boot_time", info.bootTime);

            DeviceHardwareInfo.getInstance().fillMap(initParams);

            SystemInfo.getInstance().fillMap(initParams);

            DeviceInfoCache.getInstance().putSettingsInto(initParams);

            recordEvent(2, initParams);

        } catch (Exception e) {
            e.printStackTrace();
        }

        long endTime = System.currentTimeMillis();
        // Prints how long init took in milliseconds, including the failed path.
        System.out.println("cost time: " + (endTime - startTime));

    }

    /**
     * Builds a new map on each call, so timestamp and thread_name reflect the moment of the call.
     * The manager's toMap entries go in last and override same-named keys. If a getter throws, the
     * map keeps only the entries put before the failure.
     */
    public HashMap<String, Object> buildBaseParams() {
        HashMap<String, Object> params = new HashMap<>();
        try {
            DirichletAdManager2 manager = DirichletAdManager2.getInstance();
            params.put("sdk_version_code", 40200008);
            params.put("media_id", manager.mediaId);
            params.put("timestamp", System.currentTimeMillis());
            params.put("session_id", sessionId);
            params.put("app_package", AppInfo.getInstance().packageName);
            params.put("mina_id", DirichletAdManager2.lastMinaId);
            params.put("app_version", AppInfo.getInstance().appVersion);
            params.put("oaid", ServiceRegistry.Holder.INSTANCE.getOaid());
            params.put("adn_did", DeviceInfo.getInstance().adnDeviceId);
            params.put("sdk_first_install_time", DeviceHardwareInfo.getInstance().installTime);
            params.put("android_id", DeviceInfo.getInstance().androidId);
            params.put("build_fingerprint", Build.FINGERPRINT);
            params.put("device_brand", Build.BRAND);
            params.put("device_model", Build.MODEL);
            params.put("drm_id", DeviceInfo.getInstance().drmId);
            params.put("android_api_version", Build.VERSION.SDK_INT);
            params.put("screen_width", DeviceInfo.getInstance().screenWidth);
            params.put("screen_height", DeviceInfo.getInstance().screenHeight);
            params.put("process_name", AppInfo.getInstance().processName);
            params.put("thread_name", Thread.currentThread().getName());

            params.putAll(DirichletAdManager2.getInstance().toMap());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Applies the name filter first. Caller params override base params on key clashes, and type 0
     * is sent under sdk_unknown_event instead of its looked-up name.
     */
    public void recordEvent(int eventType, Map<String, Object> params) {
        if (!initialized) return;

        // 检查事件过滤
        if (!eventKeys.isEmpty() && !eventKeys.contains(
                EventNames.nameOf(eventType))) {
            return;
        }

        try {
            HashMap<String, Object> finalParams = new HashMap<>(buildBaseParams());
            if (params != null) {
                finalParams.putAll(params);
            }

            String eventKey;
            if (eventType == 0) {
                eventKey = "sdk_unknown_event";
            } else {
                eventKey = EventNames.nameOf(eventType);
            }

            sendEvent(eventKey, finalParams, eventCount);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the event silently when sending is disabled, the tracker is uninitialized or the key
     * is empty. Recording holds the queue's lock so concurrent recorders do not interleave. The
     * IllegalStateException for an uninitialized Compass is caught and printed here.
     */
    private void sendEvent(String key, Map<String, Object> segmentation, int count) {
        try {
            if (sendEnabled && initialized && !TextUtils.isEmpty(key)) {
                CompassCore core = compass;
                if (!core.isInitialized()) {
                    throw new IllegalStateException("Compass.init must be called before accessing events");
                }

                EventDispatcher eventDispatcher = core.events;
                EventDispatcher.EventQueue eventQueue = eventDispatcher.queue;

                synchronized (eventQueue) {
                    eventQueue.record(key, segmentation, count);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
