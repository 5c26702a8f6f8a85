package com.tapsdk.tapad;

import android.text.TextUtils;

import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * The texts and icon a banner card shows for its ad: the app's name (else the material's title),
 * the material's description and the app's icon.
 */
public final class AppTextInfo {
    public final String appName;
    public final String description;
    public final String iconUrl;

    public AppTextInfo(String appName, String description, String iconUrl) {
        this.appName = appName;
        this.description = description;
        this.iconUrl = iconUrl;
    }

    /** Null when the ad has neither an app name nor a title. */
    public static AppTextInfo from(AdInfo adInfo) {
        String name = adInfo.appInfo != null ? adInfo.appInfo.appName : "";
        if (TextUtils.isEmpty(name)) {
            name = adInfo.materialInfo != null ? adInfo.materialInfo.title : "";
        }
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        String description = adInfo.materialInfo != null ? adInfo.materialInfo.description : "";
        String icon = adInfo.appInfo != null ? adInfo.appInfo.iconUrl : "";
        return new AppTextInfo(name, description, icon);
    }
}
