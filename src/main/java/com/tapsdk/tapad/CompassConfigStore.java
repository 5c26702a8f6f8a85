package com.tapsdk.tapad;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Where Compass events go, as the global config last said; valid for its TTL, after which the
 * built-in endpoint is used again.
 */
public final class CompassConfigStore {
    public static final String DEFAULT_ENDPOINT = "https://ad-events.example/event/i";
    public final SharedPreferences preferences;

    public CompassConfigStore(Context context) {
        this.preferences = context.getApplicationContext().getSharedPreferences("tapad_compass_config", Context.MODE_PRIVATE);
    }

    public void save(String endpoint, List<String> eventHosts, int ttlMinutes) {
        preferences.edit()
                .putString("endpoint", endpoint)
                .putStringSet("event_hosts", new HashSet<>(eventHosts))
                .putLong("expires_at", System.currentTimeMillis() + ttlMinutes * 60_000L)
                .apply();
    }

    public String endpoint() {
        String endpoint = preferences.getString("endpoint", "");
        boolean fresh = System.currentTimeMillis() < preferences.getLong("expires_at", 0L);
        return fresh && !isInvalidEndpoint(endpoint) ? endpoint : DEFAULT_ENDPOINT;
    }

    /** Blank, or not an http(s) URL with a host. */
    public static boolean isInvalidEndpoint(String endpoint) {
        if (endpoint == null || TextUtils.isEmpty(endpoint.trim())) return true;
        Uri uri = Uri.parse(endpoint.trim());
        return !("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) || TextUtils.isEmpty(uri.getHost());
    }

    /** Each entry's host (an entry may be a URL or a bare host); blanks are dropped. */
    public static List<String> toHostList(List<String> entries) {
        List<String> hosts = new ArrayList<>();
        if (entries == null) return hosts;
        for (String entry : entries) {
            if (entry == null || entry.trim().isEmpty()) continue;
            String host = Uri.parse(entry.trim()).getHost();
            hosts.add(host != null ? host : entry.trim());
        }
        return hosts;
    }
}
