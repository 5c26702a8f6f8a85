package com.tapsdk.tapad;

import java.util.Map;

import okhttp3.HttpUrl;

/**
 * Builds the URLs of the SDK's requests.
 */
public final class HttpUtil {
    /**
     * The one setting that points the SDK's servers elsewhere: the system property sdk.server
     * (e.g. http://127.0.0.1:8080). When it is set, a URL whose host is one of the SDK's hosts
     * (*.example) goes to that origin with its path and query kept.
     */
    public static final String SERVER_PROPERTY = "sdk.server";

    /** The URL with the server setting applied and the params appended as its query. */
    public static String buildUrl(String url, Map<?, ?> params) {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            throw new IllegalArgumentException("not an http(s) URL: " + url);
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        String server = System.getProperty(SERVER_PROPERTY, "");
        HttpUrl origin = server.isEmpty() ? null : HttpUrl.parse(server);
        if (origin != null && parsed.host().endsWith(".example")) {
            builder.scheme(origin.scheme()).host(origin.host()).port(origin.port());
        }
        if (params != null) {
            for (Map.Entry<?, ?> entry : params.entrySet()) {
                builder.addQueryParameter(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        return builder.build().toString();
    }
}
