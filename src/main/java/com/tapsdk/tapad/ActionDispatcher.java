/*
 * Turns an integer action type into one behaviour for a single ad: launching the installed app,
 * sending a command to the optional DownloadTask, opening the ad page, or passing an unknown type
 * to UnknownActionHandler. The activity, button helper, event sink and ad are fixed at
 * construction, and handleAction reads them on each call. It returns true when the action ran and
 * false when it could not.
 */
package com.tapsdk.tapad;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tapsdk.tapad.model.entities.AdInfo;

public final class ActionDispatcher {

    public final Activity activity;
    public final ButtonHelper buttonHelper;
    public final DownloadTask eventSink;
    public final AdInfo adInfo;

    public ActionDispatcher(
            @NonNull Activity activity,
            @NonNull ButtonHelper buttonHelper,
            @Nullable DownloadTask eventSink,
            @NonNull AdInfo adInfo
    ) {
        this.activity = activity;
        this.buttonHelper = buttonHelper;
        this.eventSink = eventSink;
        this.adInfo = adInfo;
    }

    /**
     * Action types start at 1, so the switch works on actionType - 1: type 4, for example, lands
     * on case 3. Type 0 throws NullPointerException instead of being treated as unknown.
     */
    @SuppressWarnings("ConstantConditions")
    public final boolean handleAction(@NonNull int actionType) {
        // 0 stands for a missing action type
        if (actionType == 0) {
            throw new NullPointerException();
        }
        switch (actionType - 1) {
            case 0:
                // Type 1 launches the app only for app-download ads and returns whatever
                // PackageUtils.launchApp reports.
                if (buttonHelper.isAppDownload()) {
                    String pkg = adInfo.appInfo.packageName;
                    return PackageUtils.launchApp(activity, pkg);
                } else {
                    return false;
                }

            // Types 2 to 5 need the event sink; without it they return false and nothing is
            // dispatched.
            case 1:
                if (eventSink == null) {
                    return false;
                } else {
                    eventSink.dispatch(new DownloadTask.AdInfoCommand(adInfo));
                    return true;
                }

            case 2:
                if (eventSink == null) {
                    return false;
                } else {
                    eventSink.dispatch(new DownloadTask.SimpleCommand());
                    return true;
                }

            case 3:
                if (eventSink == null) {
                    return false;
                }

                final ButtonHelper helper = this.buttonHelper;

                boolean shouldPlay;

                // Type 4 sends PlayableCommand only when the helper's ad is an app download with a
                // cached APK, and DownloadCommand in every other case. The cache check reads
                // helper.adInfo, while the command carries this.adInfo.
                if (helper.isAppDownload()) {
                    shouldPlay = CachedApkChecker.hasCachedApk(helper.context, helper.adInfo);
                } else {
                    shouldPlay = false;
                }

                if (shouldPlay) {
                    eventSink.dispatch(new DownloadTask.PlayableCommand(adInfo));
                } else {
                    eventSink.dispatch(new DownloadTask.DownloadCommand(adInfo));
                }

                return true;

            case 4:
                if (eventSink == null) {
                    return false;
                } else {
                    eventSink.dispatch(new DownloadTask.DownloadCommand(adInfo));
                    return true;
                }

            // Type 6 opens the ad even when eventSink is null and reports success; type 7 is
            // accepted without doing anything.
            case 5:
                AdNavigator.open(activity, false, adInfo, eventSink);
                return true;

            case 6:
                return true;

            // Any type above 7 or below 0 goes to UnknownActionHandler and reports false.
            default:
                UnknownActionHandler.handle(actionType);
                return false;
        }
    }
}
