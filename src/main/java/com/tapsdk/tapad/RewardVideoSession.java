package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * The state of one reward video on its page, which CountdownTracker advances: the time left and
 * played, the progress points still to report, whether the reward was given and whether the page
 * may be closed (closeState 3).
 */
public final class RewardVideoSession {
    public final AdInfo adInfo;
    public final AdRequest adRequest;
    public final Listener listener;
    public final RewardPreloader preloader = new RewardPreloader();
    public final long videoDurationMillis;
    /** The countdown's whole length: the video, or the reward time when that is longer. */
    public final long totalMillis;
    public long remainingMillis;
    /** Played seconds (in ms) to report progress at: 0, a quarter, half, three quarters and all of the reward time. */
    public final Set<Long> trackPoints = new HashSet<>();
    public boolean finished;
    public boolean rewarded;
    public boolean preloadRequested;
    public final boolean autoCloseOnEnd;
    public boolean ended;
    /** 0 while the page may not be closed; 3 once it may. */
    public int closeState;

    /** What the page hears of the session. */
    public interface Listener {
        /** The reward time has been played. */
        void onFinished();

        /** The reward is earned. */
        void onReward();

        /** Each second: the time left until the reward (negative once it is earned). */
        void onCountdown(long millisLeft);

        /** The countdown is over; the page may close (or closes itself with autoCloseOnEnd). */
        void onEnded();
    }

    public RewardVideoSession(AdInfo adInfo, AdRequest adRequest, Listener listener) {
        this.adInfo = adInfo;
        this.adRequest = adRequest;
        this.listener = listener;
        long incentiveMillis = adInfo.incentiveTime * 1000L;
        this.videoDurationMillis = adInfo.materialInfo.videoDuration > 0 ? adInfo.materialInfo.videoDuration * 1000L : incentiveMillis;
        this.totalMillis = Math.max(videoDurationMillis, incentiveMillis);
        this.remainingMillis = totalMillis;
        this.autoCloseOnEnd = adInfo.rewardConfig.autoCloseOnEnd;
        for (int quarter = 0; quarter <= 4; quarter++) {
            trackPoints.add(incentiveMillis * quarter / 4 / 1000 * 1000);
        }
    }

    public void finish() {
        if (ended) {
            return;
        }
        ended = true;
        closeState = 3;
        listener.onEnded();
    }
}
