package com.tapsdk.tapad.group.config;

import java.io.Serializable;

/**
 * What a full-screen ad page shows of an ad and its reward; passed to the page in its intent.
 */
public final class DirichletAdInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title = "";
    public String description = "";
    public String iconUrl = "";
    public String buttonText = "";
    /** Seconds of video to watch for the reward. */
    public int videoDuration;
    public String rewardName = "";
    public int rewardAmount;
    /** The compliance info of the app a download ad advertises; empty for other ads. */
    public String appName = "";
    public String appVersion = "";
    public String developerName = "";
    public String permissionUrl = "";
    public String privacyUrl = "";

    public String getPermissionUrl() {
        return permissionUrl;
    }
}
