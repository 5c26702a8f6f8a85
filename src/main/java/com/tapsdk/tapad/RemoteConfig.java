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

    /**
     * The local value (an experiment's "exp_" + key, kept by ConfigManager.saveExperiments in the
     * cache, in memory or in preferences), else the remote one, else the built-in default, else
     * defaultValue. Numbers and booleans given as text are read as the type asked for ("1" is 1);
     * a value that cannot be read so counts as absent.
     */
    public <T> T getValueLocalThenRemote(String key, Class<T> type, T defaultValue) {
        CacheManager cache = CacheManager.getInstance();
        Object local = cache.applicationValues.get("exp_" + key);
        if (local == null && cache.persistent != null) {
            local = cache.persistent.getAll().get("exp_" + key);
        }
        for (Object value : new Object[]{local, values.get(key), defaults.get(key)}) {
            T typed = coerce(value, type);
            if (typed != null) return typed;
        }
        return defaultValue;
    }

    private static <T> T coerce(Object value, Class<T> type) {
        if (value == null) return null;
        if (type.isInstance(value)) return type.cast(value);
        String text = String.valueOf(value).trim();
        try {
            if (type == Integer.class) return type.cast(Integer.valueOf(text));
            if (type == Long.class) return type.cast(Long.valueOf(text));
            if (type == Double.class) return type.cast(Double.valueOf(text));
            if (type == String.class) return type.cast(text);
            if (type == Boolean.class && (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false"))) {
                return type.cast(Boolean.valueOf(text));
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return null;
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
