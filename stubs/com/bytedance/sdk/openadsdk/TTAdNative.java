// Stand-in for the CSJ (Pangle) ad SDK's loader: a feed ad request goes to the CSJ server
// (GET <base>/csj/feed?app_id=..&code_id=..&count=..) on a thread of its own, and the listener hears
// the ads or the server's error on that thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches feed ads from the server named by TTAdSdk.baseUrl rather than the SDK's own service.
 * When init has not succeeded, the listener hears 4001 at once on the caller's thread. Otherwise
 * it hears the result on the csj-load thread, and an HTTP error whose body is not JSON arrives
 * with its HTTP status as the code.
 */
public final class TTAdNative {
    private final Context context;
    private final TTAdConfig config;

    TTAdNative(Context context, TTAdConfig config) {
        this.context = context;
        this.config = config;
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        if (config == null || !TTAdSdk.isInitSuccess()) {
            listener.onError(4001, "sdk 未初始化");
            return;
        }
        new Thread(() -> {
            List<TTFeedAd> ads = new ArrayList<>();
            try {
                JSONObject answer = get(TTAdSdk.baseUrl() + "/csj/feed?app_id=" + encode(config.getAppId())
                        + "&code_id=" + encode(slot.codeId) + "&count=" + slot.adCount);
                int code = answer.optInt("code", -1);
                if (code != 0) {
                    listener.onError(code, answer.optString("message"));
                    return;
                }
                JSONArray items = answer.optJSONArray("ads");
                for (int i = 0; items != null && i < items.length(); i++) {
                    ads.add(new FeedAd(context, slot.codeId, items.getJSONObject(i)));
                }
            } catch (Exception e) {
                listener.onError(-1, String.valueOf(e.getMessage()));
                return;
            }
            if (ads.isEmpty()) {
                listener.onError(20001, "没有填充");
            } else {
                listener.onFeedAdLoad(ads);
            }
        }, "csj-load").start();
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }

    /** The answer's JSON; an HTTP error gives its body, or {code: status} when it has none. */
    static JSONObject get(String url) throws IOException, org.json.JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : read(in);
            if (status >= 400 && !body.startsWith("{")) {
                return new JSONObject().put("code", status).put("message", "HTTP " + status);
            }
            return new JSONObject(body.isEmpty() ? "{}" : body);
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
