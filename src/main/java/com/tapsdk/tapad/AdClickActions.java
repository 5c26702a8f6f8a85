package com.tapsdk.tapad;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * What a tap on an ad's button does, by the button's state (ButtonHelper): 1 installed -> open the
 * app; 2 not downloaded -> download; 3 downloading -> pause; 4 paused -> go on (install when the
 * APK is already there); 5 downloaded -> install; 6 failed -> download again; 7 not an app
 * download -> the deep link or landing page. The caller reports the click itself.
 */
public final class AdClickActions {
    public static boolean perform(Activity activity, AdInfo adInfo, @Nullable DownloadTask task) {
        ButtonHelper helper = new ButtonHelper(activity, task, adInfo);
        int state = helper.getButtonState();
        int action = state == 7 ? 6 : state == 6 ? 5 : state;
        boolean handled = new ActionDispatcher(activity, helper, task, adInfo).handleAction(action);
        if (action == 1 && handled) {
            AdEventTracker.getInstance().trackAppLaunch(
                    adInfo.trackBackData != null ? adInfo.trackBackData.reqId : null, adInfo.trackId, adInfo.appInfo.packageName);
        } else if (!handled && helper.isAppDownload()) {
            // an app ad whose page keeps no download (or whose app cannot be opened): its page
            AdNavigator.open(activity, false, adInfo, null);
        }
        return handled;
    }
}
