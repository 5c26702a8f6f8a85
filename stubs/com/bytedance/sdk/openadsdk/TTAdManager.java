// Stand-in for the CSJ (Pangle) ad SDK's ad manager: it makes the loaders of the app it was
// initialised for, and tells the SDK's version.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdManager {
    private final TTAdConfig config;

    public static final String SDK_VERSION = "1.0.0";

    TTAdManager(TTAdConfig config) {
        this.config = config;
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context, config);
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }
}
