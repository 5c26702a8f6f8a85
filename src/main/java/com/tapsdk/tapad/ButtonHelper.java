/*
 * Picks the state code and label of an ad's call-to-action button. getButtonState first sets apart
 * ads that are not app downloads, then checks whether the app's package is already present, then
 * maps the optional download task's status to a state code. getButtonText maps that state to a
 * localized string, showing the APK size, download percentage or the ad's own button name where
 * these are set.
 */
package com.tapsdk.tapad;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.AppInfo;

public final class ButtonHelper {
    public final Context context;
    public final AdInfo adInfo;
    public final DownloadTask downloadTask;

    public ButtonHelper(@NonNull Context context, @Nullable DownloadTask downloadTask, @NonNull AdInfo adInfo) {
        this.context = context;
        this.adInfo = adInfo;
        this.downloadTask = downloadTask;
    }

    /**
     * An ad counts as an app download only when its button interaction type is 1 and it names a
     * package; a null anywhere along the chain gives false.
     */
    public final boolean isAppDownload() {
        return adInfo != null
                && adInfo.btnInteractionInfo != null
                && adInfo.btnInteractionInfo.interactionType == 1
                && adInfo.appInfo != null
                && adInfo.appInfo.packageName != null;
    }

    /**
     * 获取按钮状态
     */
    @NonNull
    public final int getButtonState() {
        if (!isAppDownload()) {
            return 7;
        }

        // A package that is already present outranks any download task, and this check also
        // records the package in InstalledAppsRegistry.
        if (isAppDownload() && PackageUtils.hasPackageAndRecord(this.context, this.adInfo.appInfo.packageName)) {
            return 1;
        }

        // Without a task, InstallChecker decides between state 5 and state 2.
        if (downloadTask == null) {
            if (isAppDownload() && InstallChecker.isInstalled(context, adInfo)) {
                return 5;
            } else {
                return 2;
            }
        }

        // 按下载任务状态映射按钮状态
        switch (StatusCodeMapper.ordinal(downloadTask.getStatus())) {
            case 0:
                if (isAppDownload() && InstallChecker.isInstalled(context, adInfo)) {
                    return 5;
                } else {
                    return 2;
                }
            case 1:
                return 3;
            case 2:
                return 4;
            case 3:
                return 5;
            case 4:
                return 6;
            default:
        }

        // Any value outside 0 to 4 falls back to the same rule as having no task.
        return isAppDownload() && InstallChecker.isInstalled(context, adInfo)
                ? 5
                : 2;
    }

    /**
     * 获取按钮文案
     */
    @NonNull
    public final String getButtonText() {
        // The state code passes through StatusCodeMapper.ordinal, and the switch branches on that
        // value.
        int status = StatusCodeMapper.ordinal(getButtonState());
        switch (status) {
            case 0:
                return context.getString(R.string.tapad_banner_open);

            case 1: {
                AppInfo appInfo = adInfo.appInfo;
                // The size label is used only when the byte size is positive and the size text is
                // non-empty; otherwise the plain download label is shown.
                if (appInfo.apkSize > 0L && TextHelper.isNotEmpty(appInfo.apkSizeText)) {
                    return String.format(context.getString(R.string.tapad_banner_download_with_size), adInfo.appInfo.apkSizeText);
                }
                return context.getString(R.string.tapad_banner_download);
            }

            case 2:
                if (downloadTask != null) {
                    int progress = downloadTask.getProgress();
                    // Progress 42 shows "42%", while zero progress or no task shows the
                    // new-download label.
                    if (progress > 0) {
                        return progress + "%";
                    }
                }
                return context.getString(R.string.tapad_banner_new_download);

            case 3:
                return context.getString(R.string.tapad_banner_continue_download);

            case 4:
                return context.getString(R.string.tapad_banner_install);

            case 5:
                return context.getString(R.string.tapad_banner_download);

            case 6:
                // A non-empty button name supplied by the ad takes precedence over the default
                // open label.
                if (adInfo.btnName != null && adInfo.btnName.length() > 0) {
                    return adInfo.btnName;
                }
                return context.getString(R.string.tapad_banner_open);

            default:
                return context.getString(R.string.tapad_banner_download);
        }
    }
}
