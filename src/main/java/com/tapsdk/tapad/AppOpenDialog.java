/*
 * Shows a modal dialog with an app's name and icon that offers to open that app. On confirm it
 * launches the app by package name, reports the reminder-activation monitor URLs, tracks a popup
 * "confirm" action and then dismisses. The controller passed in supplies the context, ad info,
 * shared dialog state and tracking ids, and is notified through onDialogClosed. Back presses and
 * outside touches are disabled, so the dialog closes only through its two buttons or an outside
 * dismiss call.
 */
package com.tapsdk.tapad;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;

public final class AppOpenDialog extends Dialog {

    /**
     * Typed as the marker interface, but the constructor only accepts an AppOpenDialogController,
     * so the handlers' casts hold whenever this is non-null.
     */
    @Nullable
    public final DialogListener listener;
    @Nullable
    public final AppOpenInfo appInfo;

    /**
     * Only an AppOpenDialogController can be passed as the listener, and the handlers cast
     * listener back to that type.
     */
    public AppOpenDialog(Context context, @Nullable AppOpenInfo appInfo, @Nullable AppOpenDialogController listener) {
        super(context, R.style.TapAD_Dialog);
        this.appInfo = appInfo;
        this.listener = listener;
    }

    /**
     * Holds an immutable copy of the name and icon URL taken from a Builder; either value may be
     * null.
     */
    public static final class AppOpenInfo {
        public final String iconUrl;
        public final String appName;

        public AppOpenInfo(Builder b) {
            this.iconUrl = b.iconUrl;
            this.appName = b.appName;
        }

        public static final class Builder {
            public String appName;
            public String iconUrl;


        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no app info there is nothing to show, so the dialog closes before any layout is
        // set. The dismiss listener is registered later in this method, so on this path the
        // controller is never told that the dialog closed.
        if (appInfo == null) {
            dismiss();
            return;
        }
        setContentView(R.layout.tapad_apk_open_dialog);
        ((TextView) this.findViewById(R.id.tapad_open_dialog_app_name)).setText(this.appInfo.appName);
        ImageView ico = this.findViewById(R.id.tapad_open_dialog_app_icon);
        // Glide loads the icon only for a non-empty URL; otherwise the ImageView keeps whatever
        // its layout sets.
        if (!TextUtils.isEmpty(appInfo.iconUrl)) {
            Glide.with(ico)
                    .load(appInfo.iconUrl)
                    .into(ico);
        }
        findViewById(R.id.tapad_open_dialog_exit).setOnClickListener(this::onExitClick);
        findViewById(R.id.tapad_open_dialog_btn).setOnClickListener(this::onConfirmClick);

        setOnDismissListener(this::onDismiss);
        setOnCancelListener(this::onCancel);

        // Both flags are off, so the user cannot cancel the dialog directly; onCancel runs only if
        // cancel() is called in code.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * 弹窗取消时通知监听方.
     */
    private void onCancel(DialogInterface dialogInterface) {
        // Android's Dialog.cancel also dismisses the dialog, so a cancel reaches onDialogClosed
        // twice: once here and once through onDismiss.
        if (listener != null) {
            AppOpenDialogController controller = (AppOpenDialogController) listener;
            controller.onDialogClosed();
        }
    }

    /**
     * 点击退出（关闭弹窗，不执行其他操作）.
     */
    private void onExitClick(View view) {
        dismiss();
    }

    /**
     * 点击确认：拉起应用，上报激活提醒监测和弹窗行为后关闭弹窗.
     */
    private void onConfirmClick(View view) {
        // Without a listener there is no app to launch or report: the dialog only closes.
        if (listener == null) {
            dismiss();
            return;
        }
        AppOpenDialogController controller = ((AppOpenDialogController) listener);
        PackageUtils.launchApp(controller.context, controller.adInfo.appInfo.packageName);
        // The action macro is written into the controller's shared macro map before the report, so
        // the substitution in the monitor URLs sees it; the entry stays in the map afterwards.
        controller.dialogState.macroParams.put("__REMINDER_ACTIVATION_ACTION__", "2");

        MonitorReporter.report(
                controller.adInfo.reminderActivationMonitorUrls,
                controller.dialogState.macroParams, null);
        // The button text is read from the dialog that the controller registered for this context,
        // which need not be this instance; if that dialog or its button is missing, btnContent
        // stays null.
        final Dialog dialog = controller.dialogState.dialogs.get(controller.context);
        String btnContent = null;
        if (dialog != null) {
            TextView btn = dialog.findViewById(R.id.tapad_open_dialog_btn);
            if (btn != null) {
                btnContent = String.valueOf(btn.getText());
            }
        }
        // The last argument is the time the dialog was shown, in milliseconds, counted from the
        // controller's showTime.
        AdEventTracker.getInstance().trackPopupAction(
                controller.spaceId,
                controller.trackId,
                "apk_open_dialog",
                controller.popupScene,
                "confirm",
                btnContent,
                "accept",
                System.currentTimeMillis() - controller.showTime
        );
        // Dismissing also fires onDismiss, which then tells the controller that the dialog closed.
        this.dismiss();
    }

    /**
     * 弹窗关闭时通知监听方.
     */
    private void onDismiss(DialogInterface dialogInterface) {
        if (this.listener != null) {
            AppOpenDialogController controller = (AppOpenDialogController) listener;
            controller.onDialogClosed();
        }
    }

    /**
     * 应用打开弹窗回调接口，无方法体（作为标记接口使用）.
     */
    public interface DialogListener {

    }
}
