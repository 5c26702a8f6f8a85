/*
 * Forwards analytics events to a CompassCore instance obtained under the fixed id "tap_adn". The
 * constructor fixes the allowlist, batch size and debug flag and calls initialize. initialize
 * starts the core once, using an install id and a config from createConfig that carries the
 * collected device info. trackEvent checks the name, readiness and allowlist, then records the
 * event on the core's queue under that queue's lock. Every failure is logged instead of thrown.
 */
package com.tapsdk.tapad;

import android.content.Context;

import com.tapsdk.tapad.log.TapADLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class CompassAnalyticsProvider implements EventTracker {

    private static final String SDK_INSTANCE_ID = "tap_adn";

    public final CompassCore compass;
    public final Context appContext;
    public final String appKey;
    public final String sourceId;
    public final Set<String> allowedEvents;
    public final int batchSize;
    public final DeviceIdProvider deviceInfoCollector;
    public final boolean debug;

    /**
     * Stores the application context instead of the given one. A null or empty event list leaves
     * the allowlist empty, which lets every event name through.
     */
    public CompassAnalyticsProvider(Context context, String applicationKey, final List<String> events, final int batch, boolean debug) {
        this.appContext = context.getApplicationContext();
        this.compass = CompassFactory.get(SDK_INSTANCE_ID);
        this.appKey = applicationKey;
        this.sourceId = "YOUR_COMPASS_SOURCE_ID";
        if (events != null && !events.isEmpty()) {
            this.allowedEvents = Collections.unmodifiableSet(new HashSet<>(events));
        } else {
            this.allowedEvents = Collections.emptySet();
        }
        // A batch size of 0 or below becomes 1, so for example -5 yields 1.
        this.batchSize = batch > 0 ? batch : 1;
        this.debug = debug;

        this.deviceInfoCollector = new DeviceIdProvider(this.appContext);
        initialize();
    }

    /**
     * Skipped when the core is already initialized. The install id is "" when the collector has no
     * context.
     */
    public void initialize() {
        if (!compass.isInitialized()) {
            Context context = deviceInfoCollector.context;
            String installId;
            if (context == null) {
                installId = "";
            } else {
                // Lazily creates the shared InstallIdProvider with double-checked locking on its
                // class, so concurrent first calls create only one instance.
                if (InstallIdProvider.instance == null) {
                    synchronized (InstallIdProvider.class) {
                        if (InstallIdProvider.instance == null) {
                            InstallIdProvider.instance = new InstallIdProvider(context);
                        }
                    }
                }
                installId = InstallIdProvider.instance.getInstallId();
            }
            try {
                CompassConfig initializeConfig = createConfig();
                initializeConfig.timeout = 1;
                initializeConfig.userId = installId;
                compass.init(initializeConfig);

                compass.isInitialized();
            } catch (Throwable t) {
                TapADLogger.e("CompassAnalyticsProvider: Failed to initialize with installId", t);
            }
        }
    }

    public CompassConfig createConfig() {
        Map<String, Object> deviceInfo = new HashMap<>();
        try {
            Map<String, Object> collectedInfo = deviceInfoCollector.collectDeviceInfo();
            deviceInfo.putAll(collectedInfo);
        } catch (Throwable t) {
            TapADLogger.e("CompassAnalyticsProvider: Failed to collect device info for crash segments", t);
            // When device info collection fails, the extras fall back to just the SDK version and
            // the app package name.
            deviceInfo.put("sdk_version", "4.2.0.8");
            deviceInfo.put("app_package", appContext.getPackageName());
        }

        CompassConfig config = new CompassConfig(this.appContext, this.sourceId, this.appKey)
                .setInstanceId(SDK_INSTANCE_ID);
        config.hideCloseButton = false;
        synchronized (config) {
        }
        config.debugMode = this.debug;
        config.batchSize = this.batchSize;
        config.extras = deviceInfo;
        config.trackingEnabled = true;
        return config;
    }

    @Override
    public void trackEvent(final String eventName, final Map<String, Object> eventProperties) {
        // Null or empty names are dropped silently, as are all events while the core is
        // uninitialized.
        if (eventName == null || eventName.isEmpty()) return;

        try {
            if (!compass.isInitialized()) return;

            Objects.toString(eventProperties);
            // Names outside a non-empty allowlist are ignored.
            if (!allowedEvents.isEmpty() && !allowedEvents.contains(eventName)) {
                return;
            }

            CompassCore core = this.compass;
            if (!core.isInitialized()) {
                throw new IllegalStateException("Compass.init must be called before accessing events");
            }
            // Recording happens while holding the queue's monitor, with a count of 1 per call; any
            // throwable is logged, not propagated to the caller.
            EventDispatcher.EventQueue queue = core.events.queue;
            synchronized (queue) {
                queue.record(eventName, eventProperties, 1);
            }
        } catch (final Throwable t) {
            TapADLogger.e("CompassAnalyticsProvider: trackEvent error", t);
        }
    }
}
