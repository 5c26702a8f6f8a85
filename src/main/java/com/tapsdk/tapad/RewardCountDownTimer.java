package com.tapsdk.tapad;

import android.os.CountDownTimer;

import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * One run of RewardTimer's countdown, ticking each second: each tick stores the time left and
 * has the timer's handler report it; the end reports the finish.
 */
public final class RewardCountDownTimer extends CountDownTimer {
    public final RewardTimer rewardTimer;
    public final AdInfo adInfo;

    public RewardCountDownTimer(RewardTimer rewardTimer, long millis, AdInfo adInfo) {
        super(millis, 1000);
        this.rewardTimer = rewardTimer;
        this.adInfo = adInfo;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        rewardTimer.remainingMillis = millisUntilFinished;
        rewardTimer.tickHandler.sendEmptyMessage(0);
    }

    @Override
    public void onFinish() {
        rewardTimer.remainingMillis = 0;
        rewardTimer.timerRunning = false;
        rewardTimer.timer = null;
        rewardTimer.listener.onFinish();
    }
}
