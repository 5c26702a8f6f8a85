/*
 * Network callback for a script download. On either outcome it records an analytics event with the
 * elapsed time, and on success it also passes the entry, script, cache TTL and timeout to
 * LuaBidReporter.configure.
 */
package com.tapsdk.tapad;

import androidx.annotation.NonNull;

import com.tapsdk.tapad.group.entities.DirichletSdk$LuaScriptResponse;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class ScriptRequestCallback implements NetworkClient.NetworkCallback<DirichletSdk$LuaScriptResponse> {
    /**
     * Captured at construction, so "delay" runs from the creation of the callback to its result.
     */
    public final long startTimeMillis = System.currentTimeMillis();

    public final void onError(int code, Exception e, String msg) {
        Map<String, Object> detailInfo = new HashMap<>();
        detailInfo.put("delay", System.currentTimeMillis() - startTimeMillis);
        detailInfo.put("error_code", code);
        detailInfo.put("error_msg", msg);
        // The stack trace is flattened into one string by Arrays.toString.
        detailInfo.put("error_stack_trace", Arrays.toString(e.getStackTrace()));
        AnalyticsTracker.getInstance().recordEvent(62, detailInfo);
    }

    public final void onSuccess(@NonNull DirichletSdk$LuaScriptResponse response) {
        Map<String, Object> detailInfo = new HashMap<>();
        detailInfo.put("delay", System.currentTimeMillis() - startTimeMillis);
        AnalyticsTracker.getInstance().recordEvent(61, detailInfo);

        com.tapsdk.tapad.group.ads.LuaBidReporter.configure(response.getEntry(), response.getScript(), response.getCacheTtl(), response.getTimeout());
    }
}
