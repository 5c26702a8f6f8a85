/*
 * Orders stored events by startOfResponseTime, earliest first.
 */
package com.tapsdk.tapad;

import java.util.Comparator;

/**
 * Stored events, oldest first.
 */
public final class EventComparator implements Comparator<StoredEvent> {
    @Override
    public int compare(StoredEvent a, StoredEvent b) {
        // Long.compare cannot overflow, as subtracting far-apart times could.
        return Long.compare(a.startOfResponseTime, b.startOfResponseTime);
    }
}
