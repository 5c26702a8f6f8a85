package com.tapsdk.tapad.internal.tracker;

/**
 * The trackers of one ad.
 */
public final class TapADTrackerObject {
    public final ExposureTrackerObject exposureTracker;

    public TapADTrackerObject(ExposureTrackerObject exposureTracker) {
        this.exposureTracker = exposureTracker;
    }
}
