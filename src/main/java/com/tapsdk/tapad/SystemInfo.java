/*
 * Fills a caller's map with the device's Android release, the default locale's language and
 * country, and the default time zone's id, through one shared instance.
 */
package com.tapsdk.tapad;

import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The system settings sent with the init event.
 */
public final class SystemInfo {
    private static final SystemInfo instance = new SystemInfo();

    public static SystemInfo getInstance() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    public void fillMap(HashMap map) {
        // The defaults are read on each call; entries already under these four keys are replaced.
        Locale locale = Locale.getDefault();
        map.put("os_version", Build.VERSION.RELEASE);
        map.put("language", locale.getLanguage());
        map.put("country", locale.getCountry());
        map.put("time_zone", TimeZone.getDefault().getID());
    }
}
