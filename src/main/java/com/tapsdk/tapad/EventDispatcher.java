package com.tapsdk.tapad;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Records a Compass instance's events in its store and has them sent.
 */
public final class EventDispatcher {
    public final EventQueue queue;

    public EventDispatcher(CompassCore core) {
        this.queue = new EventQueue(core);
    }

    public static final class EventQueue {
        public final CompassCore core;

        public EventQueue(CompassCore core) {
            this.core = core;
        }

        /**
         * Stores the event with the instance's global params and extras added (the event's own
         * values win) and the local hour, weekday and time zone of now.
         */
        public void record(String key, Map<String, Object> segmentation, int count) {
            CompassConfig config = core.config;
            if (config == null || !config.enabled || !config.trackingEnabled) return;
            HashMap<String, Object> values = new HashMap<>(config.extras);
            values.putAll(core.globalParams.values);
            if (segmentation != null) values.putAll(segmentation);
            HashMap<String, Object> counts = new HashMap<>();
            counts.put("count", count);
            TimeUtils.TimeInfo now = TimeUtils.getTimeInfo();
            int timeZone = TimeZone.getDefault().getOffset(now.timestamp) / 60000;
            core.store.recordEvent(key, values, counts, new HashMap(), new HashMap(), new HashMap(), now.timestamp,
                    now.hourOfDay, now.dayOfWeek, timeZone);
            core.onEventRecorded();
        }
    }
}
