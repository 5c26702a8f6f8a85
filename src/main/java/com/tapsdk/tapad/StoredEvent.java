package com.tapsdk.tapad;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

/**
 * An event as EventStore keeps it. segmentation holds the event's values; count holds the
 * event's count under "count"; sum, duration and customSegmentation hold further values of those
 * kinds when an event has them.
 */
public final class StoredEvent {
    public String key = "";
    public HashMap segmentation = new HashMap();
    public HashMap count = new HashMap();
    public HashMap sum = new HashMap();
    public HashMap duration = new HashMap();
    public HashMap customSegmentation = new HashMap();
    /** When the event happened, ms since the epoch. */
    public long startOfResponseTime;
    public int hourOfDay;
    public int dayOfWeek;
    /** Minutes from UTC. */
    public int timeZone;
    public double totalSum;
    public double totalDuration;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("key", key);
            json.put("count", count.containsKey("count") ? count.get("count") : 1);
            json.put("segmentation", new JSONObject(segmentation));
            if (!sum.isEmpty()) json.put("sum", new JSONObject(sum));
            if (!duration.isEmpty()) json.put("dur", new JSONObject(duration));
            if (!customSegmentation.isEmpty()) json.put("custom", new JSONObject(customSegmentation));
            json.put("timestamp", startOfResponseTime);
            json.put("hour", hourOfDay);
            json.put("dow", dayOfWeek);
            json.put("tz", timeZone);
        } catch (JSONException ignored) {
        }
        return json;
    }

    /** null when the JSON has no key. */
    public static StoredEvent fromJson(JSONObject json) {
        String key = json.optString("key", "");
        if (key.isEmpty()) return null;
        StoredEvent event = new StoredEvent();
        event.key = key;
        event.count.put("count", json.optInt("count", 1));
        event.segmentation = toMap(json.optJSONObject("segmentation"));
        event.sum = toMap(json.optJSONObject("sum"));
        event.duration = toMap(json.optJSONObject("dur"));
        event.customSegmentation = toMap(json.optJSONObject("custom"));
        event.startOfResponseTime = json.optLong("timestamp");
        event.hourOfDay = json.optInt("hour");
        event.dayOfWeek = json.optInt("dow");
        event.timeZone = json.optInt("tz");
        return event;
    }

    @SuppressWarnings("unchecked")
    private static HashMap toMap(JSONObject json) {
        HashMap map = new HashMap();
        if (json == null) return map;
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String name = keys.next();
            map.put(name, json.opt(name));
        }
        return map;
    }

    /** Two stored events are the same when their JSON is. */
    @Override
    public boolean equals(Object other) {
        return other instanceof StoredEvent && toJson().toString().equals(((StoredEvent) other).toJson().toString());
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, startOfResponseTime);
    }
}
