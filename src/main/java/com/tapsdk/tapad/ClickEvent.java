/*
 * Describes one click for the event tracker, built through a Builder.
 */
package com.tapsdk.tapad;

import java.util.HashMap;
import java.util.Map;

/**
 * A click on an ad page. sourceType: 0 the button, 1 a hot zone, 2 a shake, 3 the content.
 */
public final class ClickEvent {
    public final int sourceType;
    public final String clickArea;
    public final String clickType;
    public final String playableType;
    public final Map<String, Object> extras;

    /**
     * Holds the builder's own extras map rather than a copy, so later changes to that map show up
     * in the event.
     */
    public ClickEvent(Builder builder) {
        this.sourceType = builder.sourceType;
        this.clickArea = builder.clickArea;
        this.clickType = builder.clickType;
        this.playableType = builder.playableType;
        this.extras = builder.extras;
    }

    /**
     * Only sourceType is required. clickArea, clickType and playableType stay null unless set, and
     * extras starts empty.
     */
    public static final class Builder {
        public final int sourceType;
        public String clickArea;
        public String clickType;
        public String playableType;
        public Map<String, Object> extras = new HashMap<>();

        public Builder(int sourceType) {
            this.sourceType = sourceType;
        }
    }
}
