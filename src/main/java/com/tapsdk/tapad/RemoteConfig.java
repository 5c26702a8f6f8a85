package com.tapsdk.tapad;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values the global config sets remotely, over built-in defaults.
 */
public final class RemoteConfig {
    private static final Map<String, Object> defaults = new HashMap<>();
    public final Map<String, Object> values = new ConcurrentHashMap<>();

    static {
        defaults.put("net_host_whitelist", "[]");
    }

    public static final class RemoteConfigHolder {
        public static final RemoteConfig INSTANCE = new RemoteConfig();
    }

    /** The new values replace the ones of the previous config. */
    public void update(Map<String, Object> remote) {
        values.clear();
        values.putAll(remote);
    }

    /** The remote value, else the built-in default, else defaultValue; a value of another type counts as absent. */
    public static Object getValue(String key, Class<?> type, Object defaultValue) {
        Object value = RemoteConfigHolder.INSTANCE.values.get(key);
        if (type.isInstance(value)) return value;
        value = defaults.get(key);
        if (type.isInstance(value)) return value;
        return defaultValue;
    }
}
