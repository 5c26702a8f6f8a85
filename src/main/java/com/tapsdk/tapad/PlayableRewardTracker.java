package com.tapsdk.tapad;

/**
 * Turns RewardTimer's ticks into the playable page's reward: the first tick at 0 (or the end,
 * whichever comes first) earns it, once; the end finishes the page.
 */
public final class PlayableRewardTracker implements RewardTimer.TimerListener {
    public final Callback callback;
    public boolean rewarded;
    public boolean finished;

    public interface Callback {
        void onRewardArrived();

        void onFinished();

        void onTick(long millisUntilReward);
    }

    public PlayableRewardTracker(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        callback.onTick(millisUntilFinished);
        if (millisUntilFinished == 0) {
            reward();
        }
    }

    @Override
    public void onFinish() {
        reward();
        finish();
    }

    /** Ends the playable (its end, or the page's own "finish"). */
    public void finish() {
        if (!finished) {
            finished = true;
            callback.onFinished();
        }
    }

    private void reward() {
        if (!rewarded) {
            rewarded = true;
            callback.onRewardArrived();
        }
    }
}
