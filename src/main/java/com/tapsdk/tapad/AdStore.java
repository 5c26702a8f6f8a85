package com.tapsdk.tapad;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers when the core last gave up on a key (e.g. a splash batch with expired material).
 */
public final class AdStore {
    public final SharedPreferences preferences;

    public AdStore(Context context) {
        this.preferences = context.getSharedPreferences("tapad_ad_store", Context.MODE_PRIVATE);
    }

    public void record(String key) {
        preferences.edit().putLong(key, System.currentTimeMillis()).apply();
    }
}
