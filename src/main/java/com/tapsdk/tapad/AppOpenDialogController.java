package com.tapsdk.tapad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The open-app dialog shown once an ad's app is installed (AppOpenDialog's listener): shows it at
 * most once per screen, and reports it shown and closed.
 */
public final class AppOpenDialogController implements AppOpenDialog.DialogListener {
    /** The dialog showing on each screen, shared by every install. */
    private static final Map<Context, Dialog> DIALOGS = new WeakHashMap<>();

    public final Context context;
    public final AdInfo adInfo;
    public final DialogState dialogState = new DialogState(DIALOGS);
    public final String spaceId;
    public final String trackId;
    public final String popupScene;
    public long showTime;
    private boolean closed;

    /** The monitor macros of the dialog's answer, and the dialogs showing. */
    public static final class DialogState {
        public final Map<String, String> macroParams = new HashMap<>();
        public final Map<Context, Dialog> dialogs;

        public DialogState(Map<Context, Dialog> dialogs) {
            this.dialogs = dialogs;
        }
    }

    public AppOpenDialogController(Context context, AdInfo adInfo, String popupScene) {
        this.context = context;
        this.adInfo = adInfo;
        this.spaceId = String.valueOf(adInfo.spaceId);
        this.trackId = adInfo.trackId;
        this.popupScene = popupScene;
    }

    private String requestId() {
        return adInfo.trackBackData != null ? adInfo.trackBackData.reqId : null;
    }

    /** Shows the dialog unless this screen shows one already or is going away. */
    public void show() {
        if (dialogState.dialogs.containsKey(context)
                || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        AppOpenDialog.AppOpenInfo.Builder info = new AppOpenDialog.AppOpenInfo.Builder();
        info.appName = adInfo.appInfo.appName;
        info.iconUrl = TextUtils.isEmpty(adInfo.appInfo.iconUrl) ? null : HttpUtil.buildUrl(adInfo.appInfo.iconUrl, null);
        AppOpenDialog dialog = new AppOpenDialog(context, new AppOpenDialog.AppOpenInfo(info), this);
        dialogState.dialogs.put(context, dialog);
        showTime = System.currentTimeMillis();
        dialog.show();
        AdEventTracker.getInstance().trackPopupShow(requestId(), trackId, "apk_open_dialog", popupScene, "install_success", true);
    }

    /** The dialog went away: by its open button ("confirm") or its close button ("user_close"). */
    public void onDialogClosed() {
        if (closed) return;
        closed = true;
        dialogState.dialogs.remove(context);
        String reason = dialogState.macroParams.containsKey("__REMINDER_ACTIVATION_ACTION__") ? "confirm" : "user_close";
        AdEventTracker.getInstance().trackPopupDismiss(requestId(), trackId, "apk_open_dialog", popupScene, reason,
                System.currentTimeMillis() - showTime);
    }
}
