/*
 * Shows an interstitial ad in its own activity. onCreate reads the ad, the request and the host's
 * callback from the intent, builds the card, and wires the video, the close control and the action
 * button. onResume reports the first show and starts playback, onPause pauses it, and onDestroy
 * releases the player and detaches the download listener. Every event the page reports to the host
 * goes through the one callback, and the closed flag makes the close report and finish happen
 * once.
 */
package com.tapsdk.tapad.stub.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tapsdk.tapad.AdCallbackRegistry;
import com.tapsdk.tapad.AdClickActions;
import com.tapsdk.tapad.AdInteractionRenderer;
import com.tapsdk.tapad.AdLayoutViews;
import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdType;
import com.tapsdk.tapad.ButtonHelper;
import com.tapsdk.tapad.ClickEvent;
import com.tapsdk.tapad.CloseEvent;
import com.tapsdk.tapad.DensityUtil;
import com.tapsdk.tapad.DownloadTask;
import com.tapsdk.tapad.ExposureHandler;
import com.tapsdk.tapad.HttpUtil;
import com.tapsdk.tapad.MonitorReporter;
import com.tapsdk.tapad.R;
import com.tapsdk.tapad.ShowEvent;
import com.tapsdk.tapad.ValidShowEvent;
import com.tapsdk.tapad.internal.ui.views.video.RewardVideoView;
import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * The interstitial's page: over the dimmed screen, the card AdInteractionRenderer lays out, with
 * the ad's video in its media area, the ad's texts, the app's icon, the ad's button and a close
 * button in the media's corner. What happens is reported through the callback registered under
 * the "c_id" extra (RewardVideoAdImpl2 reports the material-5 ad as an interstitial). An app
 * download ad's button keeps the download of the app.
 */
public class Stub_Interstitial_Activity extends Activity {
    public AdInfo adInfo;
    public AdRequest adRequest;
    public AdCallbackRegistry.AdCallback callback;
    public final AdLayoutViews views = new AdLayoutViews();
    public RewardVideoView videoView;
    public DownloadTask downloadTask;
    public ExposureHandler exposureHandler;
    /**
     * Set on the first onResume, so the show event and the view monitors fire only once, not on
     * each return to the page.
     */
    public boolean shown;
    public boolean closed;
    /**
     * Time of the first onResume in milliseconds; the valid-show event reports how long after it
     * the exposure counted.
     */
    public long shownAt;
    /** Redraws the button at each step of the download. */
    public final DownloadTask.PlayableStateListener buttonRefresher = new DownloadTask.Redrawer(this::refreshButton);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        adInfo = intent.getParcelableExtra("data");
        adRequest = intent.getParcelableExtra("request");
        // When the extra is missing, Integer.MIN_VALUE is used as the key for the lookup.
        callback = AdCallbackRegistry.callbacks.get(intent.getIntExtra("c_id", Integer.MIN_VALUE));
        // Without any of the three, the page finishes before any view is built; onResume, onPause
        // and onDestroy check their fields for this case.
        if (adInfo == null || adRequest == null || callback == null) {
            finish();
            return;
        }
        RelativeLayout root = new RelativeLayout(this);
        setContentView(root);
        DensityUtil.measureScreen(this);
        new AdInteractionRenderer().render(this, root, views, adInfo);

        views.titleText.setText(adInfo.materialInfo.title);
        views.descriptionText.setText(adInfo.materialInfo.description);
        views.appIcon.bindAd(adInfo);
        videoView = new RewardVideoView(this);
        // Index 0 draws the video beneath the container's other children, so whatever the renderer
        // put there stays on top of it.
        views.adContainer.addView(videoView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // A downloaded file is played first, otherwise the remote URL is streamed; with neither,
        // no source is set.
        if (adInfo.materialInfo.localVideoPath != null) {
            videoView.surfaceView.setVideoPath(adInfo.materialInfo.localVideoPath);
        } else if (!adInfo.materialInfo.videoUrl.isEmpty()) {
            videoView.surfaceView.setVideoURI(Uri.parse(HttpUtil.buildUrl(adInfo.materialInfo.videoUrl, null)));
        }
        // Returning true tells the player the error is handled; nothing here finishes the page, so
        // the close control still works.
        videoView.surfaceView.setOnErrorListener((player, what, extra) -> {
            callback.onVideoError();
            return true;
        });

        // The end-card slot is reused as the close button: it gets the close icon and the close
        // id, and is made visible.
        views.endCardImage.setImageResource(R.drawable.tapad_ic_close);
        views.endCardContainer.setId(R.id.tapad_close);
        views.endCardContainer.setVisibility(View.VISIBLE);
        views.endCardContainer.setOnClickListener(v -> closePage());

        views.actionButton.setId(R.id.tapad_interaction_btn);
        // ButtonHelper with a null task only classifies the ad here; a download ad's button gets
        // the progress background and a listener, so its label and fill follow the download.
        if (new ButtonHelper(this, null, adInfo).isAppDownload()) {
            downloadTask = DownloadTask.obtain(this, adInfo, TapAdType.InterstitialAd);
            views.actionButton.setBackgroundResource(R.drawable.tapad_bg_progress_button);
            downloadTask.addListener(buttonRefresher);
            // Called once now so the button shows the current state before any download event
            // arrives.
            refreshButton();
        } else if (!adInfo.btnName.isEmpty()) {
            views.actionButton.setText(adInfo.btnName);
        }
        // The host is told first, then the click monitors are hit, then AdClickActions acts with
        // downloadTask, which is null for ads that are not app downloads.
        views.actionButton.setOnClickListener(v -> {
            callback.onClick(new ClickEvent(new ClickEvent.Builder(0)));
            MonitorReporter.report(adInfo.clickMonitorUrls, null, adInfo.getClickMonitorHeaderListWrapper());
            AdClickActions.perform(this, adInfo, downloadTask);
        });

        // shownAt is set in onResume before checkPlayDelay is first called, so the reported time
        // runs from the page's first show.
        exposureHandler = new ExposureHandler(views.rootView, () -> callback.onValidShow(
                new ValidShowEvent(100, System.currentTimeMillis() - shownAt)));
        exposureHandler.setTracker(adInfo.tapADTrackerObject.exposureTracker);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (callback == null) {
            return;
        }
        if (!shown) {
            shown = true;
            shownAt = System.currentTimeMillis();
            callback.onShow(new ShowEvent());
            MonitorReporter.report(adInfo.viewMonitorUrls, null, adInfo.getViewMonitorHeaderListWrapper());
        }
        // Runs on every resume, so a video paused by onPause plays on.
        videoView.surfaceView.start();
        exposureHandler.checkPlayDelay();
    }

    @Override
    protected void onPause() {
        // videoView is null when onCreate finished early; isPlaying leaves a player that is not
        // running alone.
        if (videoView != null && videoView.surfaceView.isPlaying()) {
            videoView.surfaceView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            // A non-null videoView means onCreate completed, so exposureHandler is set; removing
            // buttonRefresher stops the task from redrawing this destroyed page.
            exposureHandler.resetTracking();
            videoView.surfaceView.release();
            if (downloadTask != null) downloadTask.removeListener(buttonRefresher);
        }
        super.onDestroy();
    }

    /** The button's label for the download's state, and its fill: the percent while downloading, else full. */
    public void refreshButton() {
        views.actionButton.setText(new ButtonHelper(this, downloadTask, adInfo).getButtonText());
        // A paused download counts too, so it keeps its partial fill. The level runs to 10000: a
        // progress of 37 gives 3700, a bar 37% full; any other state draws it full.
        boolean downloading = downloadTask.getStatus() == DownloadTask.STATUS_DOWNLOADING
                || downloadTask.getStatus() == DownloadTask.STATUS_PAUSED;
        views.actionButton.getBackground().setLevel(downloading ? downloadTask.getProgress() * 100 : 10000);
    }

    @Override
    public void onBackPressed() {
        closePage();
    }

    private void closePage() {
        // The flag keeps the close event single even if the back key and the close control are
        // both used before the page is gone.
        if (closed) {
            return;
        }
        closed = true;
        callback.onClose(new CloseEvent("user_manual", "close_button"));
        finish();
    }
}
