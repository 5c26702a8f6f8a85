package com.tapsdk.tapad.internal.ui.views.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tapsdk.tapad.ActionDispatcher;
import com.tapsdk.tapad.AdCallbackRegistry;
import com.tapsdk.tapad.AdClickActions;
import com.tapsdk.tapad.ButtonHelper;
import com.tapsdk.tapad.ClickEvent;
import com.tapsdk.tapad.DownloadTask;
import com.tapsdk.tapad.MonitorReporter;
import com.tapsdk.tapad.R;
import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * The bar under a reward video with the advertised app and the ad's button. Its children come
 * from the layout (tapad_banner_title, _desc, _btn). A tap on the button is the ad's click: it is
 * reported, then does what the button says (ButtonHelper). For an app download the button shows
 * the download's progress.
 */
public final class NewRewardLandscapeBannerView extends RelativeLayout {
    public AdInfo adInfo;
    /** Set once the banner's exposure has been reported. */
    public boolean exposureReported;
    public DownloadTask downloadTask;
    public TextView button;
    /** Whether a dialog of the banner shows (RewardBannerListener clears it on dismiss). */
    public boolean dialogShowing;
    /** Redraws the button at each step of the download. */
    public final DownloadTask.PlayableStateListener buttonRefresher = new DownloadTask.Redrawer(this::refreshButton);

    public NewRewardLandscapeBannerView(Context context) {
        super(context);
    }

    public NewRewardLandscapeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(final Activity activity, final AdInfo adInfo, final AdCallbackRegistry.AdCallback callback,
                     @Nullable DownloadTask task) {
        this.adInfo = adInfo;
        this.downloadTask = task;
        TextView title = findViewById(R.id.tapad_banner_title);
        TextView description = findViewById(R.id.tapad_banner_desc);
        button = findViewById(R.id.tapad_banner_btn);
        title.setText(!TextUtils.isEmpty(adInfo.appInfo.appName) ? adInfo.appInfo.appName : adInfo.materialInfo.title);
        description.setText(adInfo.materialInfo.description);
        if (task != null) {
            button.setBackgroundResource(R.drawable.tapad_bg_progress_button);
            task.addListener(buttonRefresher);
            refreshButton();
        } else if (!TextUtils.isEmpty(adInfo.btnName)) {
            button.setText(adInfo.btnName);
        }
        button.setOnClickListener(v -> {
            callback.onClick(new ClickEvent(new ClickEvent.Builder(0)));
            MonitorReporter.report(adInfo.clickMonitorUrls, null, adInfo.getClickMonitorHeaderListWrapper());
            AdClickActions.perform(activity, adInfo, downloadTask);
        });
    }

    /** The button's label for the download's state, and its fill: the percent while downloading, else full. */
    public void refreshButton() {
        if (downloadTask == null || button == null) return;
        button.setText(new ButtonHelper(getContext(), downloadTask, adInfo).getButtonText());
        Drawable background = button.getBackground();
        if (background != null) {
            boolean downloading = downloadTask.getStatus() == DownloadTask.STATUS_DOWNLOADING
                    || downloadTask.getStatus() == DownloadTask.STATUS_PAUSED;
            background.setLevel(downloading ? downloadTask.getProgress() * 100 : 10000);
        }
    }

    /** A confirm in the banner's dialog: the confirmed action of the ad's button (ActionDispatcher's action type) runs. */
    public void handleConfirm(Activity activity, int confirmType) {
        new ActionDispatcher(activity, new ButtonHelper(activity, downloadTask, adInfo), downloadTask, adInfo).handleAction(confirmType);
    }

    /** The page goes: the button no longer follows the download. */
    public void unbind() {
        if (downloadTask != null) downloadTask.removeListener(buttonRefresher);
    }
}
