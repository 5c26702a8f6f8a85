package com.tapsdk.tapad.internal.install;

import android.os.Binder;

import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * Binder carrying the ad info and install callback of a PackageInstaller session.
 */
public final class InstallBinder extends Binder {

    /**
     * Both fields are stored as given, and the constructor accepts null for either.
     */
    public final AdInfo adInfo;
    public final InstallController.InstallCallback callback;

    public InstallBinder(AdInfo adInfo, InstallController.InstallCallback callback) {
        this.adInfo = adInfo;
        this.callback = callback;
    }
}
