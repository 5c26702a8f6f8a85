package com.tapsdk.tapad;

import com.tapsdk.tapad.log.TapADLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs an error of the core and sends it as an sdk_error event with the caller's details.
 */
public final class ErrorReporter {
    public static void report(ErrorCode code, Throwable error, Map<String, Object> details) {
        TapADLogger.e(code.name(), error);
        Map<String, Object> params = new HashMap<>(details);
        params.put("code", code.name());
        params.put("message", String.valueOf(error));
        AdEventTracker.getInstance().trackStandardEvent("sdk_error", params);
    }
}
