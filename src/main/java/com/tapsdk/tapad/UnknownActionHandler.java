package com.tapsdk.tapad;

import com.tapsdk.tapad.log.TapADLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * An ad button's action type that ActionDispatcher does not know: logged and reported.
 */
public final class UnknownActionHandler {
    public static void handle(int actionType) {
        TapADLogger.e("unknown ad action type " + actionType);
        Map<String, Object> params = new HashMap<>();
        params.put("action_type", actionType);
        AdEventTracker.getInstance().trackStandardEvent("unknown_action", params);
    }
}
