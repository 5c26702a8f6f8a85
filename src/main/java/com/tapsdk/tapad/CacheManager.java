/*
 * Stores values in one of two places: a process-lifetime map for APPLICATION, or the
 * "tap_cache_persistent" preferences otherwise. initialize must run first and opens the
 * preferences once.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The TapAd core's key/value cache: APPLICATION values live as long as the process, PERSISTENT
 * ones in preferences. Strings, integers, longs and booleans are kept.
 */
public final class CacheManager {
    private static final CacheManager instance = new CacheManager();
    public volatile boolean initialized = false;
    public final Map<String, Object> applicationValues = new ConcurrentHashMap<>();
    public SharedPreferences persistent;

    public static CacheManager getInstance() {
        return instance;
    }

    /**
     * Repeat calls do nothing. The application context is used so the preferences never hold an
     * Activity.
     */
    public synchronized void initialize(Context context) {
        if (initialized) return;
        persistent = context.getApplicationContext().getSharedPreferences("tap_cache_persistent", Context.MODE_PRIVATE);
        initialized = true;
    }

    /**
     * Throws before initialize. An APPLICATION value never reaches the preferences, and a null one
     * is rejected by ConcurrentHashMap.
     */
    public void put(String key, Object value, StorageType type) {
        if (!initialized) {
            throw new IllegalStateException("TapCacheManager not initialized. Call initialize() first.");
        }
        if (type == StorageType.APPLICATION) {
            applicationValues.put(key, value);
            return;
        }
        SharedPreferences.Editor editor = persistent.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Any other type is stored as its string form, so a null value becomes "null".
            editor.putString(key, String.valueOf(value));
        }
        // apply writes the preferences asynchronously; the new value is visible in memory at once.
        editor.apply();
    }
}
