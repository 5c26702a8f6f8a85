/*
 * Plays a reward video whose countdown RewardVideoSession keeps. onCreate reads the ad, request
 * and callback from the intent, sets up the video, the close and change-ad buttons, the app bar
 * and the exposure and screen monitors, then draws the full countdown. resumeAd and pauseAd start
 * and stop a CountdownTracker together with the video, and the session answers through
 * onCountdown, onReward, onFinished and onEnded. A non-null tracker means a countdown is running,
 * and resumeAd will not add a second. closePage and a successful changeAd both set closed, so the
 * page leaves once.
 */
package com.tapsdk.tapad.stub.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tapsdk.tapad.ActivityCallback;
import com.tapsdk.tapad.AdCallbackRegistry;
import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdType;
import com.tapsdk.tapad.ButtonHelper;
import com.tapsdk.tapad.ChangeAdSession;
import com.tapsdk.tapad.CloseEvent;
import com.tapsdk.tapad.CountdownTracker;
import com.tapsdk.tapad.DownloadTask;
import com.tapsdk.tapad.ExposureHandler;
import com.tapsdk.tapad.HttpUtil;
import com.tapsdk.tapad.MonitorReporter;
import com.tapsdk.tapad.R;
import com.tapsdk.tapad.RewardBannerExposureListener;
import com.tapsdk.tapad.RewardVideoSession;
import com.tapsdk.tapad.ScreenStateMonitor;
import com.tapsdk.tapad.ShowEvent;
import com.tapsdk.tapad.ValidShowEvent;
import com.tapsdk.tapad.internal.ui.views.banner.NewRewardLandscapeBannerView;
import com.tapsdk.tapad.internal.ui.views.video.RewardVideoView;
import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * The reward video's page (landscape; the portrait page is the same): the video, the time left
 * until the reward, a close button that works once CountdownTracker allows it, "change ad" when
 * the ad offers it, and the advertised app's bar. What happens is reported through the callback
 * registered under the "c_id" extra. An app download ad's bar keeps the download of the app.
 */
public class Stub_Standard_Landscape_Activity extends Activity implements RewardVideoSession.Listener {
    /**
     * Read by onResume: while it is false, a resume does not restart the ad.
     */
    public boolean screenOn = true;
    public AdInfo adInfo;
    public AdRequest adRequest;
    public AdCallbackRegistry.AdCallback rewardCallback;
    public RewardVideoSession session;
    /**
     * Non-null only while a countdown runs: resumeAd creates one, and pauseAd and onEnded drop it.
     */
    public CountdownTracker tracker;
    public RewardVideoView videoView;
    public TextView countdownText;
    public TextView closeButton;
    public TextView changeAdButton;
    public NewRewardLandscapeBannerView bannerView;
    public DownloadTask downloadTask;
    public ExposureHandler exposureHandler;
    public ScreenStateMonitor screenMonitor;
    /**
     * Lets resumeAd refuse to start while the page is not in the foreground, even when called from
     * another callback.
     */
    public boolean resumed;
    public boolean shown;
    public boolean closed;
    /**
     * Time of the first onResume in milliseconds; the valid-show event reports how long after it
     * the exposure counted.
     */
    public long shownAt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        adInfo = intent.getParcelableExtra("data");
        adRequest = intent.getParcelableExtra("request");
        rewardCallback = AdCallbackRegistry.callbacks.get(intent.getIntExtra("c_id", Integer.MIN_VALUE));
        // Without any of the three, the page finishes before its layout is set; onDestroy checks
        // session for this case.
        if (adInfo == null || adRequest == null || rewardCallback == null) {
            finish();
            return;
        }
        setContentView(R.layout.tapad_activity_reward_video);
        videoView = findViewById(R.id.tapad_video);
        countdownText = findViewById(R.id.tapad_countdown);
        closeButton = findViewById(R.id.tapad_close);
        changeAdButton = findViewById(R.id.tapad_change_ad);
        bannerView = findViewById(R.id.tapad_banner);
        session = new RewardVideoSession(adInfo, adRequest, this);

        if (adInfo.materialInfo.localVideoPath != null) {
            videoView.surfaceView.setVideoPath(adInfo.materialInfo.localVideoPath);
        } else if (!adInfo.materialInfo.videoUrl.isEmpty()) {
            videoView.surfaceView.setVideoURI(Uri.parse(HttpUtil.buildUrl(adInfo.materialInfo.videoUrl, null)));
        }
        // a video that cannot play is reported; the countdown goes on
        videoView.surfaceView.setOnErrorListener((player, what, extra) -> {
            rewardCallback.onVideoError();
            return true;
        });
        // Close style 2 labels the button as skip, any other style as close.
        closeButton.setText(adInfo.rewardConfig.closeStyle == 2 ? R.string.tapad_btn_skip : R.string.tapad_btn_close);
        closeButton.setOnClickListener(v -> onCloseClicked());
        changeAdButton.setVisibility(adInfo.rewardConfig.changeAdEnabled ? View.VISIBLE : View.GONE);
        changeAdButton.setOnClickListener(v -> changeAd());
        if (new ButtonHelper(this, null, adInfo).isAppDownload()) {
            downloadTask = DownloadTask.obtain(this, adInfo, TapAdType.RewardedAd);
        }
        // For ads that are not app downloads, downloadTask is still null here.
        bannerView.bind(this, adInfo, rewardCallback, downloadTask);
        // The video surface's visibility changes are handed to a listener over the app bar.
        videoView.surfaceView.setVisibilityListener(new RewardBannerExposureListener(bannerView));
        exposureHandler = new ExposureHandler(videoView, () -> rewardCallback.onValidShow(
                new ValidShowEvent(100, System.currentTimeMillis() - shownAt)));
        exposureHandler.setTracker(adInfo.tapADTrackerObject.exposureTracker);
        screenMonitor = new ScreenStateMonitor(this, new ActivityCallback(this));
        // Draws the full time and the close button's first state before any tracker runs:
        // incentiveTime 15 shows 15 seconds.
        onCountdown(adInfo.incentiveTime * 1000L);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (!shown) {
            shown = true;
            shownAt = System.currentTimeMillis();
            rewardCallback.onShow(new ShowEvent());
            MonitorReporter.report(adInfo.viewMonitorUrls, null, adInfo.getVideoViewMonitorHeaderListWrapper());
        }
        // With the screen off, the countdown and the video stay paused even though the page is
        // resumed.
        if (screenOn) {
            resumeAd(true);
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        pauseAd();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A non-null session means onCreate completed, so the views and monitors used below are
        // all set.
        if (session != null) {
            // The countdown is cancelled before the player is released.
            pauseAd();
            screenMonitor.unregister();
            exposureHandler.resetTracking();
            videoView.surfaceView.release();
            bannerView.unbind();
        }
        super.onDestroy();
    }

    /** Plays on: the countdown from where it stopped, and the video when playVideo is set. */
    public void resumeAd(boolean playVideo) {
        // It returns early if onCreate ended early, the page is in the background, the countdown
        // is over or a tracker already runs; the last check keeps a second call from starting a
        // second countdown.
        if (session == null || !resumed || session.ended || tracker != null) {
            return;
        }
        // With playVideo false, only the countdown restarts.
        if (playVideo) {
            videoView.surfaceView.start();
        }
        // A cancelled tracker is not reused; a new one counts from session.remainingMillis.
        tracker = new CountdownTracker(session, session.remainingMillis);
        tracker.start();
        exposureHandler.checkPlayDelay();
    }

    /**
     * Can be called again and again: onPause, onDestroy, closePage and a successful change of ad
     * all call it, and it only acts on a live tracker or a playing video.
     */
    public void pauseAd() {
        if (tracker != null) {
            tracker.cancel();
            tracker = null;
        }
        if (videoView != null && videoView.surfaceView.isPlaying()) {
            videoView.surfaceView.pause();
        }
    }

    @Override
    public void onCountdown(long millisLeft) {
        // Seconds are rounded up, so the label never reads 0 while time remains: 4200 ms shows 5
        // and 1 ms shows 1. At 0 or less it shows the reward-got text.
        countdownText.setText(millisLeft > 0
                ? getString(R.string.tapad_reward_countdown, (int) Math.ceil(millisLeft / 1000.0))
                : getString(R.string.tapad_reward_got));
        updateCloseButton();
    }

    @Override
    public void onReward() {
        // The reward's amount and name come from the request, not from the ad.
        rewardCallback.onRewardVerify(adRequest.rewardAmount, adRequest.rewardName);
    }

    @Override
    public void onFinished() {
        rewardCallback.onVideoComplete();
    }

    @Override
    public void onEnded() {
        // The finished tracker is dropped; with session.ended set, resumeAd will not start
        // another.
        tracker = null;
        updateCloseButton();
        // When the session asks for it, the page closes itself with a video-end reason instead of
        // the manual one.
        if (session.autoCloseOnEnd) {
            closePage(new CloseEvent("video_end", "auto_close"));
        }
    }

    private void updateCloseButton() {
        // The button is enabled only in close state 3. With close style 3 it stays hidden until
        // the session ends.
        boolean allowed = session.closeState == 3;
        closeButton.setEnabled(allowed);
        closeButton.setVisibility(adInfo.rewardConfig.closeStyle != 3 || session.ended ? View.VISIBLE : View.GONE);
    }

    /** Closes only once CountdownTracker allows it (closeState 3) or the countdown is over. */
    public void onCloseClicked() {
        // The back key goes through here too, so it is ignored until closing is allowed.
        if (session.closeState != 3 && !session.ended) {
            return;
        }
        // the skip button (close style 2) pressed before the video's end: the video is skipped
        if (adInfo.rewardConfig.closeStyle == 2 && !session.ended && !closed) {
            rewardCallback.onSkip();
        }
        // closePage ignores a second call once closed is set.
        closePage(new CloseEvent("user_manual", "close_button"));
    }

    @Override
    public void onBackPressed() {
        onCloseClicked();
    }

    private void closePage(CloseEvent event) {
        if (closed) {
            return;
        }
        closed = true;
        // Playback and the countdown stop before the host hears of the close.
        pauseAd();
        rewardCallback.onClose(event);
        finish();
    }

    /** Asks for another ad; when it is shown this page leaves without a close. */
    public void changeAd() {
        // Disabled while the request is pending so a second tap cannot start another; onFailed
        // enables it again.
        changeAdButton.setEnabled(false);
        rewardCallback.onChangeAd(new ChangeAdSession(new ChangeAdSession.Listener() {
            @Override
            public void onSuccess() {
                // Setting closed makes any later close attempt return early, so no close event
                // follows this finish.
                closed = true;
                pauseAd();
                finish();
            }

            @Override
            public void onFailed() {
                changeAdButton.setEnabled(true);
                Toast.makeText(Stub_Standard_Landscape_Activity.this, R.string.tapad_change_ad_failed, Toast.LENGTH_SHORT).show();
            }
        }));
    }
}
