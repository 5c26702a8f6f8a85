/*
 * Receives named analytics events with property maps; CompassAnalyticsProvider implements it.
 */
package com.tapsdk.tapad;

import java.util.Map;

public interface EventTracker {

    void trackEvent(String eventName, Map<String, Object> payload);
}
