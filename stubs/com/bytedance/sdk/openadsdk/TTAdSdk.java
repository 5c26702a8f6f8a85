// Stand-in for the CSJ (Pangle) ad SDK's entry: init keeps the config (an app id is required) and
// the ad manager loads from the CSJ server. That server's base URL is the JVM property sdk.server
// (the local stand-in), else a placeholder host.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public final class TTAdSdk {
    static final String TAG = "TTAdSdk";

    private static volatile TTAdConfig config;
    private static volatile boolean initSuccess;

    public interface InitCallback {
        void success();

        void fail(int code, String message);
    }

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig adConfig, InitCallback callback) {
        if (context == null || adConfig == null || adConfig.getAppId().isEmpty()) {
            initSuccess = false;
            callback.fail(4000, "app id 为空");
            return;
        }
        config = adConfig;
        initSuccess = true;
        if (adConfig.isDebug()) {
            Log.i(TAG, "init " + adConfig.getAppId() + " (" + adConfig.getAppName() + ")");
        }
        callback.success();
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager(config);
    }

    /** The CSJ server's base URL. */
    static String baseUrl() {
        return System.getProperty("sdk.server", "https://csj-api.example");
    }
}
