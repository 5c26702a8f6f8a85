package com.tapsdk.tapad;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The mediation analytics' own storage: its device id and whether sending is on.
 */
public final class CompassStorage {
    public static volatile CompassStorage instance;
    public final PreferenceStore store;

    public CompassStorage(Context context) {
        this.store = new PreferenceStore(context);
    }

    /** A random id made on first use and kept. */
    public synchronized String getDeviceId() {
        String id = store.preferences.getString("device_id", "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            store.preferences.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public boolean isSendEnabled() {
        return store.preferences.getBoolean("send_enabled", true);
    }
}
