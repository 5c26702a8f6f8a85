/*
 * Builds one HTTP configuration from the shared OkHttp client and a user-agent, and registers it
 * in the cache hub under the key AdRecord. The synchronized method and the volatile flag mean that
 * repeated or concurrent calls register it only once.
 */
package com.tapsdk.tapad;

import okhttp3.OkHttpClient;

/**
 * SDK 初始化器
 */
public final class AdSdkInitializer {
    /**
     * SDK 是否已初始化
     */
    public static volatile boolean initialized = false;

    public static MediaPreConversionHook mediaPreConversionHook;

    /**
     * 初始化 SDK
     */
    public static synchronized void init() {
        if (!initialized) {
            final OkHttpClient client = NetworkManager.getInstance().okHttpClient;

            // 创建默认 SDK HTTP 配置
            final SdkHttpConfig.SdkHttpConfigBuilder builder = new SdkHttpConfig.SdkHttpConfigBuilder();
            builder.okHttpClient = client;
            builder.baseUrl = "";
            builder.userAgent = "TapADNSdk/4.2.0.8";
            final SdkHttpConfig config = new SdkHttpConfig(builder);

            // 以 "AdRecord" 为键注册 HTTP 配置
            CacheHub.Holder.INSTANCE.configs.put("AdRecord", config);

            // Set only after the config is stored, so a thread that reads true through the
            // volatile flag also sees the AdRecord entry.
            initialized = true;
        }
    }
}
