/*
 * Connects the playable reward tracker to the views of the landscape playable activity. It pays
 * the reward through the activity's reward callback and updates the countdown text and close
 * controls on each tick. When play ends it replaces the playable with the end card and tears down
 * the web view and the video surface. It reads and changes the activity's fields directly, so it
 * works only with that activity's layout already set up.
 */
package com.tapsdk.tapad;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebView;

import com.tapsdk.tapad.internal.ui.views.video.AvatarSurfaceView;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.stub.activity.Stub_Playable_Landscape_Activity;

public final class PlayableAdCallback implements PlayableRewardTracker.Callback {
    public final Stub_Playable_Landscape_Activity activity;
    public final AdRequest request;
    public final AdInfo info;

    public PlayableAdCallback(Stub_Playable_Landscape_Activity activity, AdRequest request, AdInfo adInfo) {
        this.activity = activity;
        this.request = request;
        this.info = adInfo;
    }

    @Override
    public void onRewardArrived() {
        // The reward callback is optional. The amount and name come from the ad request, not from
        // the ad info.
        if (activity.rewardCallback != null) {
            activity.rewardCallback.onRewardVerify(request.rewardAmount, request.rewardName);
        }
    }

    @Override
    public void onFinished() {
        // The end card is bound with the activity's options and callback before its container is
        // shown, and the close bar is hidden.
        activity.endCardView.setVisibility(View.VISIBLE);
        activity.endCardView.bind(activity, info, activity.endCardOptions, activity.endCardCallback);
        activity.closeBar.setVisibility(View.GONE);
        activity.endCardContainer.setVisibility(View.VISIBLE);

        activity.playableContainer.setVisibility(View.GONE);

        activity.playableWebView.setVisibility(View.GONE);
        activity.videoView.setVisibility(View.GONE);
        AvatarSurfaceView avatarSurfaceView = activity.videoView.surfaceView;
        if (avatarSurfaceView != null) {
            avatarSurfaceView.release();
        }
        // The web view is torn down in this order: stop loading, release the bridge, clear
        // history, remove child views, destroy. The field is then nulled so nothing else uses the
        // destroyed view.
        WebView webView = activity.playableWebView;
        if (webView != null) {
            webView.stopLoading();
            activity.playableWebView.releaseBridge();
            activity.playableWebView.clearHistory();
            activity.playableWebView.removeAllViews();
            activity.playableWebView.destroy();
            activity.playableWebView = null;
        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onTick(long skipTime) {
        if (skipTime > 0) {
            activity.rewardTipBar.setVisibility(View.VISIBLE);
            // Seconds are rounded up; for example, 1500 ms shows 2 and 1000 ms shows 1.
            activity.rewardTipText.setText("试玩 " + (int) Math.ceil(skipTime / (double) 1000) + " 秒后可获得奖励");
        } else {
            // 能跳过了
            activity.rewardTipText.setText("奖励已获得");
            // With close style 3, the close bar stays hidden even after the reward is earned.
            if (activity.rewardConfig.closeStyle != 3) {
                activity.closeBar.setVisibility(View.VISIBLE);
                activity.closeButton.setVisibility(View.VISIBLE);
                activity.countdownBar.setVisibility(View.GONE);
            }
        }
        // Runs on every tick: style 2 labels the button as skip, and every other style labels it
        // as close.
        if (activity.rewardConfig.closeStyle == 2) {
            activity.closeButton.setText(R.string.tapad_btn_skip);
        } else {
            activity.closeButton.setText(R.string.tapad_btn_close);
        }
    }

}
