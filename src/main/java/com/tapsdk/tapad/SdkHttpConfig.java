package com.tapsdk.tapad;

import okhttp3.OkHttpClient;

/**
 * How one of the TapAd core's API clients talks to its server.
 */
public final class SdkHttpConfig {
    /** The TapAd API server. */
    public static final String TAPAD_BASE_URL = "https://api-a.example";

    public final OkHttpClient okHttpClient;
    public final String baseUrl;
    public final String userAgent;

    public SdkHttpConfig(SdkHttpConfigBuilder builder) {
        this.okHttpClient = builder.okHttpClient;
        this.baseUrl = builder.baseUrl;
        this.userAgent = builder.userAgent;
    }

    public static final class SdkHttpConfigBuilder {
        public OkHttpClient okHttpClient;
        public String baseUrl = "";
        public String userAgent = "";
    }
}
