package com.tapsdk.tapad;

import java.util.HashMap;
import java.util.Map;

/**
 * A shown ad met its exposure conditions: how much of it was visible (percent) and for how long (ms).
 */
public final class ValidShowEvent {
    public final int showType;
    public final long showDuration;
    public final Map<String, Object> extras = new HashMap<>();

    public ValidShowEvent(int showType, long showDuration) {
        this.showType = showType;
        this.showDuration = showDuration;
    }
}
