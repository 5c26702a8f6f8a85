/*
 * Runs a playable ad's web page with a reward countdown. onCreate reads the ad, request and
 * callback from the intent, finds the layout's views, wires the close and download controls,
 * builds the reward tracker and timer, and loads the page with a JavaScript bridge. onResume
 * reports the first show and restarts the timer until the tracker finishes, onPause stops it, and
 * onDestroy detaches the download listener and the web view. Clicks from the page's script, the
 * download button and the end card's callback all end in onAdClicked; closing waits for the
 * tracker's rewarded flag, then closePage runs once.
 */
package com.tapsdk.tapad.stub.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.tapsdk.tapad.AdCallbackRegistry;
import com.tapsdk.tapad.AdClickActions;
import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdType;
import com.tapsdk.tapad.ButtonHelper;
import com.tapsdk.tapad.ClickEvent;
import com.tapsdk.tapad.CloseEvent;
import com.tapsdk.tapad.DownloadTask;
import com.tapsdk.tapad.HttpUtil;
import com.tapsdk.tapad.MonitorReporter;
import com.tapsdk.tapad.PlayableAdCallback;
import com.tapsdk.tapad.PlayableRewardTracker;
import com.tapsdk.tapad.PlayableStateController;
import com.tapsdk.tapad.PlayableTimeConfig;
import com.tapsdk.tapad.R;
import com.tapsdk.tapad.RewardTimer;
import com.tapsdk.tapad.ShowEvent;
import com.tapsdk.tapad.TimerStopEvent;
import com.tapsdk.tapad.internal.ui.views.DownloadProgressView;
import com.tapsdk.tapad.internal.ui.views.endcard.EndCardCallback;
import com.tapsdk.tapad.internal.ui.views.endcard.EndCardOptions;
import com.tapsdk.tapad.internal.ui.views.endcard.EndCardView;
import com.tapsdk.tapad.internal.ui.views.video.RewardVideoView;
import com.tapsdk.tapad.internal.ui.views.web.ADWebView;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.RewardConfig;

/**
 * The playable ad's page (landscape; the portrait page is the same): the ad's page to play, the
 * time left until the reward (RewardTimer, paused with the page), then the close bar and, when
 * the play time is over, the end card; a download ad's download button and progress bar follow
 * its app's download (PlayableStateController). What happens is reported through the callback
 * registered under the "c_id" extra.
 */
public class Stub_Playable_Landscape_Activity extends Activity {
    public AdCallbackRegistry.AdCallback rewardCallback;
    public AdInfo adInfo;
    public AdRequest adRequest;
    public RewardConfig rewardConfig;
    public EndCardView endCardView;
    public EndCardOptions endCardOptions = new EndCardOptions();
    /**
     * Its onClick is what the download button runs: a click of type 0 to the host, then
     * onAdClicked.
     */
    public EndCardCallback endCardCallback;
    public View closeBar;
    public View rewardTipBar;
    public View countdownBar;
    public ViewGroup endCardContainer;
    public ViewGroup playableContainer;
    public ADWebView playableWebView;
    public RewardVideoView videoView;
    public TextView rewardTipText;
    public TextView closeButton;
    /** The download of an app download ad's app (null for other ads). */
    public DownloadTask downloadTask;
    /** A download ad's download button and progress bar, and what makes them follow the download. */
    public DownloadProgressView progressButton;
    public DownloadProgressView progressBar;
    /**
     * The download's listener for this page; onDestroy removes it.
     */
    public PlayableStateController stateController;
    /**
     * Stopped with a TimerStopEvent on pause and on close, and restarted with an AdInfoEvent on
     * resume.
     */
    public RewardTimer rewardTimer;
    /**
     * Its finished flag decides whether onResume restarts the timer, and its rewarded flag whether
     * the page may close.
     */
    public PlayableRewardTracker rewardTracker;
    public boolean shown;
    public boolean closed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        adInfo = intent.getParcelableExtra("data");
        adRequest = intent.getParcelableExtra("request");
        // When the extra is missing, Integer.MIN_VALUE is used as the key for the lookup.
        rewardCallback = AdCallbackRegistry.callbacks.get(intent.getIntExtra("c_id", Integer.MIN_VALUE));
        // Without any of the three, the page finishes before its layout is set; onPause and
        // onDestroy check their fields for null for this case.
        if (adInfo == null || adRequest == null || rewardCallback == null) {
            finish();
            return;
        }
        setContentView(R.layout.tapad_activity_reward_playable);
        // Only app download ads get a task, and the download button, progress bar and state
        // controller below are set up only then.
        if (new ButtonHelper(this, null, adInfo).isAppDownload()) {
            downloadTask = DownloadTask.obtain(this, adInfo, TapAdType.RewardedAd);
        }
        rewardConfig = adInfo.rewardConfig;
        endCardView = findViewById(R.id.tapad_end_card);
        closeBar = findViewById(R.id.tapad_close_bar);
        rewardTipBar = findViewById(R.id.tapad_reward_tip_bar);
        countdownBar = findViewById(R.id.tapad_countdown_bar);
        endCardContainer = findViewById(R.id.tapad_end_card_container);
        playableContainer = findViewById(R.id.tapad_playable_container);
        playableWebView = findViewById(R.id.tapad_playable_web);
        videoView = findViewById(R.id.tapad_video);
        rewardTipText = findViewById(R.id.tapad_reward_tip_text);
        closeButton = findViewById(R.id.tapad_close);

        closeButton.setOnClickListener(v -> onCloseClicked());
        endCardCallback = new EndCardCallback() {
            @Override
            public void onClose() {
                closePage();
            }

            @Override
            public void onClick() {
                rewardCallback.onClick(new ClickEvent(new ClickEvent.Builder(0)));
                onAdClicked();
            }
        };
        if (downloadTask != null) {
            progressButton = findViewById(R.id.tapad_playable_download);
            progressBar = findViewById(R.id.tapad_playable_progress);
            progressButton.bind(downloadTask, adInfo);
            // The progress is divided by 100 for the views: 45 becomes 0.45f. Both views start
            // visible with the download's current progress.
            progressButton.updateProgress(downloadTask.getProgress() / 100f, View.VISIBLE, false);
            progressBar.updateProgress(downloadTask.getProgress() / 100f, View.VISIBLE, false);
            // Routed through the end-card callback so the download button reports the same click
            // type and monitors.
            progressButton.setOnClickListener(v -> endCardCallback.onClick());
            stateController = new PlayableStateController(this, adInfo);
            // The controller follows later download states; it is removed in onDestroy so the task
            // stops calling into this page.
            downloadTask.addListener(stateController);
        }
        // incentiveTime is in seconds: 30 gives 30000 ms. It is set before the tracker and timer
        // are created.
        PlayableTimeConfig.setDurationMillis(adInfo.incentiveTime * 1000L);
        rewardTracker = new PlayableRewardTracker(new PlayableAdCallback(this, adRequest, adInfo));
        rewardTimer = new RewardTimer(rewardTracker);
        // The first tick is sent by hand so the full time shows before the timer runs.
        rewardTracker.callback.onTick(rewardTimer.remainingMillis);
        // The bridge is attached before the page loads, so the page's script can reach it from the
        // start.
        playableWebView.setBridge(new PlayableBridge());
        playableWebView.loadUrl(HttpUtil.buildUrl(adInfo.materialInfo.playableUrl, null));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!shown) {
            shown = true;
            rewardCallback.onShow(new ShowEvent());
            MonitorReporter.report(adInfo.viewMonitorUrls, null, adInfo.getVideoViewMonitorHeaderListWrapper());
        }
        // Once the tracker is finished, resuming the page does not restart the timer.
        if (!rewardTracker.finished) {
            rewardTimer.onEvent(new RewardTimer.AdInfoEvent(adInfo));
        }
    }

    @Override
    protected void onPause() {
        // Null when onCreate finished early.
        if (rewardTimer != null) {
            rewardTimer.onEvent(new TimerStopEvent());
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (downloadTask != null) {
            downloadTask.removeListener(stateController);
        }
        if (playableWebView != null) {
            // After the bridge is released and the view destroyed, the field is nulled so a later
            // call skips this block.
            playableWebView.releaseBridge();
            playableWebView.destroy();
            playableWebView = null;
        }
        super.onDestroy();
    }

    /** Closes only once the reward is earned. */
    public void onCloseClicked() {
        // The back key goes through here too, so neither closes the page before the reward is
        // earned.
        if (rewardTracker.rewarded) {
            closePage();
        }
    }

    @Override
    public void onBackPressed() {
        onCloseClicked();
    }

    private void closePage() {
        if (closed) {
            return;
        }
        closed = true;
        // The timer is stopped before the close is reported, so it does not run on while the page
        // finishes.
        rewardTimer.onEvent(new TimerStopEvent());
        rewardCallback.onClose(new CloseEvent("user_manual", "close_button"));
        finish();
    }

    /** A click of the ad (the page's download button or the end card): its monitors, then what its button does. */
    private void onAdClicked() {
        MonitorReporter.report(adInfo.clickMonitorUrls, null, adInfo.getClickMonitorHeaderListWrapper());
        AdClickActions.perform(this, adInfo, downloadTask);
    }

    /** What the playable page calls as TapAdPlayable.click() (its download button); run on the main thread. */
    public final class PlayableBridge {
        private final Handler main = new Handler(Looper.getMainLooper());

        @JavascriptInterface
        public void click() {
            main.post(() -> {
                // Type 3 with playableType "playable" marks a click from inside the page, while
                // the native controls send type 0.
                ClickEvent.Builder builder = new ClickEvent.Builder(3);
                builder.playableType = "playable";
                rewardCallback.onClick(new ClickEvent(builder));
                onAdClicked();
            });
        }
    }
}
