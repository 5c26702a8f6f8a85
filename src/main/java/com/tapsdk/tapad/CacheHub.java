/*
 * Keeps one ApiClient per registered name and rebuilds it whenever the SdkHttpConfig under that
 * name is replaced.
 */
package com.tapsdk.tapad;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The TapAd core's API clients by name, each made from the SdkHttpConfig registered under that
 * name.
 */
public final class CacheHub {
    public final Map<String, SdkHttpConfig> configs = new ConcurrentHashMap<>();
    /**
     * A plain HashMap, touched only inside the synchronized getClient.
     */
    private final Map<String, ApiClient> clients = new HashMap<>();

    public static final class Holder {
        public static final CacheHub INSTANCE = new CacheHub();
    }

    /**
     * Configs are compared by identity, so registering a new config object makes the next call
     * build a fresh client. A name with no config throws.
     */
    public synchronized ApiClient getClient(String name) {
        ApiClient client = clients.get(name);
        SdkHttpConfig config = configs.get(name);
        if (config == null) {
            throw new IllegalStateException("no http config registered as " + name);
        }
        if (client == null || client.config != config) {
            client = new ApiClient(config);
            clients.put(name, client);
        }
        return client;
    }
}
