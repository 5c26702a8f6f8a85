package com.tapsdk.tapad;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * The preferences of the mediation's analytics (event allow-list, counts, session id).
 */
public final class PreferenceStore {
    private static volatile boolean available = false;
    public final SharedPreferences preferences;

    public PreferenceStore(Context context) {
        this.preferences = context.getSharedPreferences("dirichlet_compass", Context.MODE_PRIVATE);
        available = true;
    }

    /** Whether a store could be opened in this process. */
    public static boolean isAvailable() {
        return available;
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        return preferences.getStringSet(key, defaultValue);
    }

    public void saveSessionId(String sessionId) {
        preferences.edit().putString("session_id", sessionId).apply();
    }
}
