package com.tapsdk.tapad;

/**
 * What the media lets the TapAd core read from the device. The TAP adapter sets the flags from the
 * mediation's MediaConfig; by default nothing is allowed.
 */
public class TapAdCustomController {
    public boolean canUseLocation;
    public boolean canUsePhoneState;
    public boolean canReadInstalledApps;
    public String devImei = "";
    /** The location the media gives when the core may not read it itself; null for none. */
    public TapAdLocation location;

    public boolean isCanUseLocation() {
        return canUseLocation;
    }

    public TapAdLocation getTapAdLocation() {
        return location;
    }

    /** Whether the installed apps may be read and sent. */
    public boolean alist() {
        return canReadInstalledApps;
    }

    public String getDevImei() {
        return devImei;
    }

    public boolean isCanUsePhoneState() {
        return canUsePhoneState;
    }
}
