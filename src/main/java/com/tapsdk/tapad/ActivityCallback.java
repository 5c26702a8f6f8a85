/*
 * Passes screen on and off events to the landscape stub activity. Each event sets the activity's
 * screenOn flag, then resumes or pauses its ad.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.stub.activity.Stub_Standard_Landscape_Activity;

public final class ActivityCallback implements ScreenStateMonitor.Listener {
    public final Stub_Standard_Landscape_Activity activity;

    public ActivityCallback(final Stub_Standard_Landscape_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onScreenOn() {
        activity.screenOn = true;
        activity.resumeAd(true);
    }

    @Override
    public void onScreenOff() {
        activity.screenOn = false;
        activity.pauseAd();
    }
}
