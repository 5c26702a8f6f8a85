/*
 * Holds one cached browser user agent per process through SingletonHolder. refreshUserAgent loads
 * it on ThreadManager's executor and trims it to its browser-style portion. getUserAgent returns
 * that cached value for a URL and appends an SDK tag when the URL contains a host from
 * hostWhitelist. Until loading finishes, getUserAgent returns "".
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.tapsdk.tapad.group.config.ThreadManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UserAgentProvider {
    /**
     * Matched by substring against the whole URL, so an entry can match inside the path or query
     * as well as the host.
     */
    public static final List<String> hostWhitelist = Collections.synchronizedList(new ArrayList<>());
    public static final String[] knownDomains = {
        "portal-a.example", "api-a.example", "api-b.example", 
        "portal-b.example", "portal-c.example", "images.example"
    };

    /**
     * Volatile, so a value written by the executor thread is visible to callers of getUserAgent.
     */
    public volatile String userAgent = "";
    public WeakReference<Context> contextRef = null;

    public static final class SingletonHolder {
        public static final UserAgentProvider INSTANCE = new UserAgentProvider();
    }

    /**
     * Example: with a cached agent "Mozilla/5.0 …" and a URL containing a whitelisted host, the
     * result is that agent plus the tag. A URL matching no entry gets the bare agent. A null or
     * empty URL gets "".
     */
    public String getUserAgent(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        if (!TextUtils.isEmpty(url)) {
            for (int i = 0; i < hostWhitelist.size(); i++) {
                if (url.contains(hostWhitelist.get(i))) {
                    if (!TextUtils.isEmpty(userAgent)) {
                        return userAgent + " DirichletSDK/4.2.0.8";
                    }
                    break;
                }
            }
        }

        if (!TextUtils.isEmpty(userAgent)) {
            return userAgent;
        }
        return "";
    }

    public void refreshUserAgent() {
        Runnable createUserAgent = () -> loadUserAgent();
        ThreadManager.executor.execute(createUserAgent);
    }

    private void loadUserAgent() {
        // Loading runs only while the cached value is empty, so after one successful load later
        // refreshes keep the same value.
        if (userAgent == null || userAgent.length() <= 0) {
            try {
                if (contextRef != null && contextRef.get() != null) {
                    userAgent = WebSettings.getDefaultUserAgent(contextRef.get());
                }
            } catch (Throwable th) {
                userAgent = System.getProperty("http.agent");
            }

            // Keeps only the browser-style part of the user agent
            Pattern pattern = Pattern.compile(
                "^Mozilla/([0-9.]+) \\(([^;]+; )+[^)]+\\) AppleWebKit/([0-9.]+) \\(KHTML, like Gecko\\) (Version/([0-9.]+) )?(Chrome|Safari|Firefox|Edge)/([0-9.]+)( Mobile Safari/([0-9.]+))?"
            );
            Matcher matcher = pattern.matcher(userAgent);
            // Each find overwrites userAgent, so the last match is kept. When nothing matches, the
            // full string is left unchanged.
            while (matcher.find()) {
                userAgent = matcher.group();
            }

            if (userAgent == null) {
                userAgent = "";
            }
        }
    }
}
