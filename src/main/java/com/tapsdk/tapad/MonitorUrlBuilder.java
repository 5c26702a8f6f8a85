package com.tapsdk.tapad;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The monitor URLs to request for a user's act (1 a click): the ad's non-empty ones; their macros
 * are filled by MonitorReporter.
 */
public final class MonitorUrlBuilder {
    public static ArrayList<String> build(int event, List<String> urls) {
        ArrayList<String> list = new ArrayList<>();
        if (urls != null) {
            for (String url : urls) {
                if (!TextUtils.isEmpty(url)) {
                    list.add(url);
                }
            }
        }
        return list;
    }
}
