package com.tapsdk.tapad;

import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.DynamicHeader;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Tells an ad's monitor URLs of an event: each URL has its __KEY__ macros replaced by the values
 * (key upper-cased; a key given as __KEY__ is taken as it is) and is requested once in the background with the ad's headers; failures are
 * only logged.
 */
public final class MonitorReporter {
    public static void report(List<String> urls, Map<String, String> macros, List<DynamicHeader> headers) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            String target = url;
            if (macros != null) {
                for (Map.Entry<String, String> macro : macros.entrySet()) {
                    String key = macro.getKey().toUpperCase(Locale.ROOT);
                    if (!(key.startsWith("__") && key.endsWith("__") && key.length() > 4)) {
                        key = "__" + key + "__";
                    }
                    target = target.replace(key, macro.getValue());
                }
            }
            final String finalUrl = target;
            TaskExecutor.execute(() -> send(finalUrl, headers));
        }
    }

    private static void send(String url, List<DynamicHeader> headers) {
        try {
            Request.Builder builder = new Request.Builder().url(HttpUtil.buildUrl(url, null));
            if (headers != null) {
                for (DynamicHeader header : headers) {
                    builder.header(header.name, header.value);
                }
            }
            try (Response response = NetworkManager.getInstance().okHttpClient.newCall(builder.build()).execute()) {
                if (!response.isSuccessful()) {
                    TapADLogger.e("monitor " + url + ": HTTP " + response.code());
                }
            }
        } catch (Exception e) {
            TapADLogger.e("monitor " + url + " failed", e);
        }
    }
}
