package com.tapsdk.tapad;

import android.content.Context;

/**
 * The device description, once a context is known.
 */
public final class DeviceInfoProvider {
    public static DeviceInfo get(Context context) {
        if (context == null) return null;
        ContextInitializer.init(context);
        return DeviceInfo.getInstance();
    }
}
