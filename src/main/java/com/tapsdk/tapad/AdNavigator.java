package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.tapsdk.tapad.internal.ui.views.web.WebDialogFragment;
import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.InteractionInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Takes the user where an ad leads: its deep link when an app answers it, else its landing page,
 * in the app's web dialog or (forced, or interaction type 4) in the browser.
 */
public final class AdNavigator {
    public static void open(Activity activity, boolean forceBrowser, AdInfo adInfo, @Nullable DownloadTask task) {
        MediaPreConversionHook hook = AdSdkInitializer.mediaPreConversionHook;
        if (hook != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("src", "click");
            data.put("track_id", adInfo.trackId);
            if (hook.handleNavigationIfEligible(activity, data)) return;
        }
        InteractionInfo interaction = adInfo.btnInteractionInfo;
        if (interaction == null) return;
        if (!TextUtils.isEmpty(interaction.deeplinkUrl) && openDeepLink(activity, adInfo, interaction.deeplinkUrl)) {
            return;
        }
        String url = interaction.landingUrl;
        if (!UrlUtils.isValidUrl(url)) {
            // no page to show: an app ad downloads its app instead
            if (task != null) task.dispatch(new DownloadTask.DownloadCommand(adInfo));
            return;
        }
        if (forceBrowser || interaction.interactionType == 4) {
            try {
                open(activity, url);
            } catch (Exception e) {
                TapADLogger.e("no browser for " + url, e);
            }
            return;
        }
        WebDialogFragment.show(activity, adInfo, url, task);
    }

    /** Opens the address in the browser; throws what starting it throws. */
    public static void open(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Opens the deep link when an installed app answers it; false (and reported) when none does. */
    public static boolean openDeepLink(Context context, @Nullable AdInfo adInfo, String url) {
        String requestId = adInfo != null && adInfo.trackBackData != null ? adInfo.trackBackData.reqId : null;
        String trackId = adInfo != null ? adInfo.trackId : null;
        AdEventTracker tracker = AdEventTracker.getInstance();
        tracker.trackDeeplinkClick(requestId, trackId, url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            tracker.trackDeeplinkFailed(requestId, trackId, url, "not_resolvable");
            return false;
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            tracker.trackDeeplinkFailed(requestId, trackId, url, "start_failed");
            return false;
        }
        tracker.trackDeeplinkSuccess(requestId, trackId, url);
        return true;
    }
}
