package com.tapsdk.tapad;

import android.text.TextUtils;
import android.webkit.WebSettings;

import okhttp3.HttpUrl;

/**
 * The TapAd core's user agent: the device's web user agent, tagged with the SDK for the hosts the
 * global config whitelists (NetHostWhitelist).
 */
public final class AdnUserAgentProvider {
    public static final String SDK_TAG = "TapADNSdk/4.2.0.8";
    public volatile String userAgent = "";

    public static final class Holder {
        public static final AdnUserAgentProvider INSTANCE = new AdnUserAgentProvider();
    }

    /** Loads the device's web user agent once; "http.agent" when the web view cannot give it. */
    public synchronized void init() {
        if (!TextUtils.isEmpty(userAgent)) {
            return;
        }
        String agent;
        try {
            agent = WebSettings.getDefaultUserAgent(AppContextInitializer.appContext);
        } catch (Throwable e) {
            agent = System.getProperty("http.agent");
        }
        userAgent = agent == null ? "" : agent;
    }

    /** The tagged agent for a whitelisted host; "" otherwise or while none is loaded. */
    public String getUserAgent(String url) {
        if (!isSupported(url) || TextUtils.isEmpty(userAgent)) {
            return "";
        }
        return userAgent + " " + SDK_TAG;
    }

    public static boolean isSupported(String url) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        return parsed != null && NetHostWhitelist.hosts.contains(parsed.host());
    }
}
