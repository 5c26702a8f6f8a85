/*
 * Reads and removes a single pending-install record, stored as a JSON string under one key in a
 * private SharedPreferences file. It uses the application context held by AppContextInitializer.
 * loadPendingInstall parses that record into an immutable PendingInstall. Both clear methods
 * remove the whole key, so at most one record exists at a time. When no application context is
 * set, loads return null and clears do nothing.
 */
package com.tapsdk.tapad.internal.install;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.tapsdk.tapad.AppContextInitializer;
import com.tapsdk.tapad.ErrorLogger;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Persistent storage for pending install information.
 */
public final class PendingInstallPrefs {
    
    public static final int VERSION = 0;
    /**
     * Maximum age of a record, which PendingInstallChecker measures from savedAt: 24 × 3,600,000 =
     * 86,400,000 ms.
     */
    public static final long PENDING_TTL_MILLIS = TimeUnit.HOURS.toMillis(24);

    /**
     * Clear pending install info for a specific package.
     *
     * @param packageName Package name whose pending install should be cleared
     */
    public static void clearPendingInstallFor(String packageName) {
        // A null or empty name matches nothing, so the stored record is kept.
        if (packageName == null || packageName.isEmpty()) {
            return;
        }
        PendingInstall pending = loadPendingInstall();
        if (pending == null) {
            return;
        }
        // The record is cleared only when its package equals the given one; any other package
        // leaves it in place.
        if (packageName.equals(pending.packageName)) {
            clearPendingInstall();
        }
    }

    /**
     * Pending install information.
     */
    public static final class PendingInstall {
        public final String packageName;
        public final String trackId;
        public final String requestId;
        public final String adType;
        /**
         * Epoch milliseconds read from the record, or 0 when the field is absent.
         */
        public final long savedAt;
        public final String source;
        
        public PendingInstall(String packageName, String trackId, String requestId, 
                      String adType, long savedAt, String source) {
            this.packageName = packageName;
            this.trackId = trackId;
            this.requestId = requestId;
            this.adType = adType;
            this.savedAt = savedAt;
            this.source = source;
        }
    }
    
    /**
     * Load pending install information from persistent storage.
     * 
     * @return PendingInstall if found, null otherwise
     */
    @Nullable
    public static PendingInstall loadPendingInstall() {
        final Context context = AppContextInitializer.appContext;
        if (context == null) return null;
        
        try {
            final SharedPreferences sp = context.getSharedPreferences("tapad_pending_install", Context.MODE_PRIVATE);
            final String raw = sp.getString("pending_install_info", null);
            // A missing or empty string means there is no record.
            if (raw == null || raw.isEmpty()) return null;
            
            final JSONObject json = new JSONObject(raw);
            
            // Extract fields
            final String packageName = json.optString("pkg", null);
            // Without a package name the record is treated as absent, because the checker looks up
            // the install by this name.
            if (packageName == null || packageName.isEmpty()) return null;
            
            final String trackId = json.optString("tid", null);
            final String requestId = json.optString("rid", null);
            final String adType = json.optString("adt", null);
            // Missing fields fall back to defaults: absent IDs become null and source becomes
            // "unknown". An absent save time gives 0, so the checker sees an age far above the TTL
            // and clears the record.
            final long savedAt = json.optLong("st", 0);
            final String source = json.optString("ts", "unknown");
            json.optInt("sid", -1);
            
            return new PendingInstall(packageName, trackId, requestId, adType, savedAt, source);
        } catch (Exception e) {
            // Malformed JSON or storage errors are logged and reported as no record instead of
            // being thrown.
            ErrorLogger.log(e, new StringBuilder("PendingInstallStore: Failed to load pending install: "));
            return null;
        }
    }
    
    /**
     * Clear pending install information from storage.
     */
    public static void clearPendingInstall() {
        final Context context = AppContextInitializer.appContext;
        if (context == null) return;
        
        // The whole record is removed whatever its contents.
        context.getSharedPreferences("tapad_pending_install", Context.MODE_PRIVATE)
                .edit()
                .remove("pending_install_info")
                .apply();
    }
}
