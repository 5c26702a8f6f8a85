package com.tapsdk.tapad.internal.tracker;

import com.tapsdk.tapad.MonitorReporter;
import com.tapsdk.tapad.MonitorUrlBuilder;

import java.util.List;

/**
 * The trackers of one ad: its exposure, and its click monitors.
 */
public final class TapADTrackerObject {
    public final ExposureTrackerObject exposureTracker;
    public final List<String> clickMonitors;

    public TapADTrackerObject(ExposureTrackerObject exposureTracker, List<String> clickMonitors) {
        this.exposureTracker = exposureTracker;
        this.clickMonitors = clickMonitors;
    }

    /** Tells the ad's monitors of a user's act: 1 a click (the click monitors, with the ad's headers). */
    public void report(int event) {
        if (event == 1) {
            MonitorReporter.report(MonitorUrlBuilder.build(event, clickMonitors), null, exposureTracker.monitorHeaders);
        }
    }
}
