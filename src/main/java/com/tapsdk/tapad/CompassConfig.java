package com.tapsdk.tapad;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings a Compass instance is initialised with. Events are sent under appKey and, as the
 * device id, userId when one is set, else deviceId.
 */
public final class CompassConfig {
    public final Context context;
    public final String appKey;
    public final String deviceId;
    public String instanceId = "";
    public String channel = "";
    public String userId = "";
    public boolean loggingEnabled;
    /** 1 sends each event as it is recorded; otherwise events go in batches of batchSize. */
    public int sendMode;
    public boolean enabled = true;
    public boolean trackingEnabled = true;
    public boolean hideCloseButton;
    public boolean debugMode;
    /** Seconds one upload may take; 0 or less keeps the client's own timeouts. */
    public int timeout;
    public int batchSize = 1;
    /** Added to every event. */
    public Map<String, Object> extras = new HashMap<>();

    public CompassConfig(Context context, String appKey, String deviceId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appKey = appKey == null ? "" : appKey;
        this.deviceId = deviceId == null ? "" : deviceId;
    }

    public CompassConfig setInstanceId(String instanceId) {
        this.instanceId = instanceId;
        return this;
    }

    public CompassConfig setChannel(String channel) {
        this.channel = channel;
        return this;
    }
}
