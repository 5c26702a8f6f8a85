package com.tapsdk.tapad.feed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tapsdk.tapad.AdClickActions;
import com.tapsdk.tapad.AdEventTracker;
import com.tapsdk.tapad.TapAdType;
import com.tapsdk.tapad.BannerViewComponent;
import com.tapsdk.tapad.ButtonHelper;
import com.tapsdk.tapad.DownloadTask;
import com.tapsdk.tapad.MonitorReporter;
import com.tapsdk.tapad.R;
import com.tapsdk.tapad.TapExpressFeedAd;
import com.tapsdk.tapad.internal.tracker.ExposureTrackerObject;
import com.tapsdk.tapad.internal.ui.views.TapAdAppIconView;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * The express feed ad's view (layout tapad_express_feed_ad): the advertised app's icon and name,
 * the close button, the ad's video and its button. The first time it is laid out visible, its
 * exposure goes to the view monitors and the listener, one second later (still visible) to the
 * valid-exposure monitors. A tap on the view or its button is the ad's click: the click monitors,
 * the listener, then what the button says (ButtonHelper, the app's download task in the page's
 * Activity). The close button takes the view off its parent.
 */
public final class ExpressAdView extends LinearLayout {
    public AdInfo adInfo;
    public WeakReference<Activity> activityRef;
    public DownloadTask downloadTask;
    public TapExpressFeedAd.ExpressInteractionListener listener;
    public ExpressAdVideoView videoView;
    public TextView button;
    public boolean exposureReported;
    public boolean validExposureReported;
    public final Runnable validExposureCheck = () -> {
        if (validExposureReported || !BannerViewComponent.isViewVisible(this)) return;
        validExposureReported = true;
        ExposureTrackerObject exposure = adInfo.tapADTrackerObject.exposureTracker;
        exposure.exposureValid = true;
        exposure.sendMonitors(exposure.validExposureMonitors, null, ExposureTrackerObject.getViewInfo(this));
    };
    /** Redraws the button at each step of the download. */
    public final DownloadTask.PlayableStateListener buttonRefresher = new DownloadTask.Redrawer(this::refreshButton);

    public ExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(Activity activity, AdInfo adInfo, @Nullable DownloadTask task) {
        this.adInfo = adInfo;
        this.activityRef = new WeakReference<>(activity);
        this.downloadTask = task;
        TapAdAppIconView icon = findViewById(R.id.tapad_express_icon);
        icon.setIconSize(36);
        icon.bindAd(adInfo);
        TextView title = findViewById(R.id.tapad_express_title);
        title.setText(!TextUtils.isEmpty(adInfo.appInfo.appName) ? adInfo.appInfo.appName : adInfo.materialInfo.title);
        videoView = findViewById(R.id.tapad_express_video);
        String video = adInfo.materialInfo.localVideoPath != null ? adInfo.materialInfo.localVideoPath : adInfo.materialInfo.videoUrl;
        if (!TextUtils.isEmpty(video)) {
            videoView.setVideo(video);
        }
        button = findViewById(R.id.tapad_express_btn);
        if (task != null) {
            button.setBackgroundResource(R.drawable.tapad_bg_progress_button);
            task.addListener(buttonRefresher);
            refreshButton();
        } else if (!TextUtils.isEmpty(adInfo.btnName)) {
            button.setText(adInfo.btnName);
        }
        button.setOnClickListener(this::click);
        setOnClickListener(this::click);
        findViewById(R.id.tapad_express_close).setOnClickListener(v -> close());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!exposureReported && adInfo != null && BannerViewComponent.isViewVisible(this)) {
            exposureReported = true;
            ExposureTrackerObject exposure = adInfo.tapADTrackerObject.exposureTracker;
            exposure.bindView(this);
            exposure.sendMonitors(exposure.viewMonitors, null, ExposureTrackerObject.getViewInfo(this));
            AdEventTracker.getInstance().trackAdShown(adInfo.trackBackData.reqId, adInfo.trackId, TapAdType.ExpressFeedAd,
                    adInfo.trackBackData.spaceId, new HashMap<>());
            if (listener != null) listener.onAdShow();
            postDelayed(validExposureCheck, 1000);
        }
    }

    public void click(View view) {
        AdEventTracker.getInstance().trackStandardUserClick(adInfo.trackBackData.reqId, adInfo.trackId, TapAdType.ExpressFeedAd, new HashMap<>());
        MonitorReporter.report(adInfo.clickMonitorUrls, null, adInfo.getClickMonitorHeaderListWrapper());
        if (listener != null) listener.onAdClick();
        Activity activity = activityRef.get();
        if (activity != null) {
            AdClickActions.perform(activity, adInfo, downloadTask);
        }
    }

    public void close() {
        AdEventTracker.getInstance().trackStandardUserClose(adInfo.trackBackData.reqId, adInfo.trackId, TapAdType.ExpressFeedAd,
                "manual", "close_button", new HashMap<>());
        release();
        if (listener != null) listener.onAdClose();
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

    /** Off its parent: the video stops and the button no longer follows the download. */
    public void release() {
        removeCallbacks(validExposureCheck);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (videoView != null) videoView.release();
        if (downloadTask != null) downloadTask.removeListener(buttonRefresher);
    }
}
