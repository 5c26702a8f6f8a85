package com.tapsdk.tapad.group;

/**
 * What the media lets the SDK use; each answer defaults to yes and the media overrides the ones it
 * refuses.
 */
public class DirichletAdCustomController {
    public boolean isCanUsePhoneState() {
        return true;
    }

    public boolean isCanUseWriteExternal() {
        return true;
    }

    public boolean isCanUseLocation() {
        return true;
    }

    public boolean isCanUseAndroidId() {
        return true;
    }

    public boolean isCanUseWifiState() {
        return true;
    }

    /** Whether the list of installed apps may be read. */
    public boolean alist() {
        return true;
    }
}
