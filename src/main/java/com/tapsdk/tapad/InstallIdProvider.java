package com.tapsdk.tapad;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * An id for this installation of the app, made on first use and kept until the app's data goes.
 */
public final class InstallIdProvider {
    public static volatile InstallIdProvider instance;
    public final SharedPreferences preferences;

    public InstallIdProvider(Context context) {
        this.preferences = context.getApplicationContext().getSharedPreferences("tapad_install", Context.MODE_PRIVATE);
    }

    public synchronized String getInstallId() {
        String id = preferences.getString("install_id", "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("install_id", id).apply();
        }
        return id;
    }
}
