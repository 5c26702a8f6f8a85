/*
 * Holds a single OkHttpClient, created when the class loads and shared by every caller of
 * getInstance. Connecting, reading and writing each time out after 10 seconds.
 */
package com.tapsdk.tapad;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The SDK's one HTTP client.
 */
public final class NetworkManager {
    private static final NetworkManager instance = new NetworkManager();

    public final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();

    public static NetworkManager getInstance() {
        return instance;
    }
}
