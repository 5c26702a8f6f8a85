/*
 * Runs a reward countdown that starts on an AdInfoEvent and stops on a TimerStopEvent. The
 * remaining time starts at PlayableTimeConfig's duration and is handed to each new
 * RewardCountDownTimer, which gets this object. The TickHandler runs on the main looper and
 * reports remainingMillis to the listener whenever it receives a message.
 */
package com.tapsdk.tapad;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.tapsdk.tapad.model.entities.AdInfo;

public final class RewardTimer {

    public static final class AdInfoEvent extends TimerEvent {
        public final AdInfo adInfo;

        public AdInfoEvent(AdInfo adInfo) {
            this.adInfo = adInfo;
        }
    }

    private final class TickHandler extends Handler {
        TickHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // 剩余不足一秒时按 0 回调
            remainingMillis = remainingMillis > 1000 ? remainingMillis : 0;
            listener.onTick(remainingMillis);
        }
    }

    public interface TimerListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    @NonNull
    public final TimerListener listener;

    public boolean started = false;
    public boolean enabled = true;

    public long remainingMillis;

    public RewardCountDownTimer timer;
    public boolean timerRunning = false;

    @NonNull
    public final Handler tickHandler = new TickHandler(Looper.getMainLooper());

    public RewardTimer(@NonNull TimerListener listener) {
        this.listener = listener;
        this.remainingMillis = PlayableTimeConfig.getDurationMillis();
    }

    public final void onEvent(TimerEvent event) {
        if (event instanceof AdInfoEvent) {
            AdInfo adInfo = ((AdInfoEvent) event).adInfo;
            // An AdInfoEvent that arrives while the timer runs is ignored. Each new timer starts
            // from the current remainingMillis, not from the configured duration.
            if (!timerRunning) {
                timer = new RewardCountDownTimer(this, remainingMillis, adInfo);
                timer.start();
                timerRunning = true;
            }
        } else if (event instanceof TimerStopEvent) {
            // A stop event with no timer running does nothing.
            CountDownTimer current = timer;
            if (current != null) {
                current.cancel();
                timer = null;
                timerRunning = false;
            }
        }
    }
}
