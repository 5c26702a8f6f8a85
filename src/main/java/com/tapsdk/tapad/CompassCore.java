/*
 * Queues recorded events and uploads them on one thread named after the instance. upload first
 * moves the stored events into a single form-encoded request kept in the EventStore. It then posts
 * every kept request, oldest first, to the endpoint CompassConfigStore resolves. A request is
 * deleted only after a 2xx reply whose body contains "Success". The first failure stops the pass
 * and leaves the remaining requests for the next upload. init must run before events can be
 * scheduled.
 */
package com.tapsdk.tapad;

import android.util.Log;

import org.json.JSONArray;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One Compass analytics instance: its events are kept in an EventStore and uploaded on a thread
 * of their own to the Compass endpoint (CompassConfigStore), as form posts answered by
 * {"result":"Success"}. An upload that fails stays queued for the next one.
 */
public final class CompassCore {
    private static final String TAG = "Compass";

    public final String instanceId;
    public final GlobalParams globalParams = new GlobalParams();
    public final EventDispatcher events = new EventDispatcher(this);
    public volatile CompassConfig config;
    public volatile EventStore store;
    /**
     * A single thread, so uploads never overlap and kept requests go out in order.
     */
    private final ExecutorService uploader;
    /**
     * Ensures at most one upload waits in the queue at a time.
     */
    private final AtomicBoolean uploadPending = new AtomicBoolean(false);

    public CompassCore(String instanceId) {
        this.instanceId = instanceId;
        this.uploader = Executors.newSingleThreadExecutor(new NamedThreadFactory("compass_" + instanceId));
    }

    /** The first init wins; later ones are ignored. */
    public synchronized void init(CompassConfig config) {
        // A non-null store marks the instance as initialised.
        if (store != null) return;
        this.config = config;
        this.store = new EventStore(config.context, instanceId);
        // Sends events left in the store from earlier runs straight away if they already make a
        // due batch.
        onEventRecorded();
    }

    public boolean isInitialized() {
        return store != null;
    }

    /** Schedules an upload once sendMode 1 or a full batch asks for one. */
    public void onEventRecorded() {
        CompassConfig config = this.config;
        if (config == null) return;
        // A batchSize of 0 or less counts as 1. With batchSize 5, four stored events wait and a
        // fifth schedules an upload, while sendMode 1 schedules on every event.
        boolean due = config.sendMode == 1 || store.getEvents().size() >= Math.max(1, config.batchSize);
        if (due && uploadPending.compareAndSet(false, true)) {
            uploader.execute(() -> {
                // Cleared before uploading, so an event recorded during this upload can schedule
                // the next one.
                uploadPending.set(false);
                upload();
            });
        }
    }

    /**
     * Moves the stored events into one queued request, then sends the queued requests in order,
     * stopping at the first that fails.
     */
    public void upload() {
        EventStore store = this.store;
        ArrayList<StoredEvent> stored = store.getEvents();
        if (!stored.isEmpty()) {
            // The request is kept before the events are removed. A failure between the two steps
            // leaves the events stored twice rather than lost.
            store.addConnection(buildRequest(stored));
            store.removeEvents(stored);
        }
        CompassConfigStore configStore = new CompassConfigStore(config.context);
        // Falls back to DEFAULT_ENDPOINT when the saved endpoint has expired or is not an http(s)
        // URL with a host.
        String url = HttpUtil.buildUrl(configStore.endpoint(), null);
        OkHttpClient client = NetworkManager.getInstance().okHttpClient;
        if (config.timeout > 0) {
            // A derived client with a whole-call timeout; without a positive timeout the shared
            // client's own limits apply.
            client = client.newBuilder().callTimeout(config.timeout, TimeUnit.SECONDS).build();
        }
        for (String connection : store.getConnections()) {
            Request request = new Request.Builder().url(url)
                    .post(RequestBody.create(connection, MediaType.get("application/x-www-form-urlencoded")))
                    .build();
            try (Response response = client.newCall(request).execute()) {
                String body = response.body() == null ? "" : response.body().string();
                // A 2xx status alone is not enough; the body must also contain "Success" in
                // quotes.
                if (!response.isSuccessful() || !body.contains("\"Success\"")) {
                    if (config.loggingEnabled || config.debugMode) Log.w(TAG, instanceId + " upload refused: " + response.code() + " " + body);
                    // Returning keeps this request and all later ones for the next upload.
                    return;
                }
            } catch (Exception e) {
                if (config.loggingEnabled || config.debugMode) Log.w(TAG, instanceId + " upload failed: " + e);
                return;
            }
            // Reached only after a successful reply.
            store.removeConnection(connection);
        }
    }

    /** The form body of one upload. */
    public String buildRequest(ArrayList<StoredEvent> stored) {
        JSONArray events = new JSONArray();
        for (StoredEvent event : stored) {
            events.put(event.toJson());
        }
        TimeUtils.TimeInfo now = TimeUtils.getTimeInfo();
        // A non-empty userId is sent as the device id in place of deviceId.
        String deviceId = config.userId != null && !config.userId.isEmpty() ? config.userId : config.deviceId;
        return "app_key=" + encode(config.appKey)
                + "&device_id=" + encode(deviceId)
                + "&instance=" + encode(instanceId)
                + "&channel=" + encode(config.channel)
                + "&sdk_name=compass-android&sdk_version=4.2.0.8"
                + "&timestamp=" + now.timestamp
                + "&hour=" + now.hourOfDay
                + "&dow=" + now.dayOfWeek
                + "&tz=" + TimeZone.getDefault().getOffset(now.timestamp) / 60000
                + "&events=" + encode(events.toString());
    }

    /**
     * Null becomes an empty value, and an encoding failure also yields "".
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            return "";
        }
    }
}
