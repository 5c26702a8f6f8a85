package com.tapsdk.tapad;

import java.util.HashMap;
import java.util.Map;

/**
 * The user closed an ad page: why (reason) and with what (trigger).
 */
public final class CloseEvent {
    public final String reason;
    public final String trigger;
    public final Map<String, Object> extras = new HashMap<>();

    public CloseEvent(String reason, String trigger) {
        this.reason = reason;
        this.trigger = trigger;
    }
}
