/*
 * Runs a reward video session's countdown on a one-second CountDownTimer, writing progress into
 * the shared RewardVideoSession and notifying its listener. Each tick reports a pending track
 * point at most once, starts preloading the next ad at 90% of the video, and grants the reward
 * once the incentive time is reached. It also updates closeState, then either finishes the session
 * or reports the remaining incentive time. onFinish grants any reward not yet given, reports
 * completion if it was not already reported, and always finishes the session.
 */
package com.tapsdk.tapad;

import android.os.CountDownTimer;

import java.util.HashMap;

public final class CountdownTracker extends CountDownTimer {
    public final RewardVideoSession owner;


    public CountdownTracker(final RewardVideoSession session, long millisInFuture) {
        // Ticks every 1000 ms.
        super(millisInFuture, 1000);
        this.owner = session;
    }

    /**
     * Callback fired on regular interval.
     *
     * @param millisUntilFinished The amount of time until finished.
     */
    @Override
    public void onTick(long millisUntilFinished) {
        owner.remainingMillis = millisUntilFinished;
        long playedTime = owner.totalMillis - millisUntilFinished;
        // Rounds played time down to whole seconds to match track points, e.g. 4700 ms played
        // gives 4000.
        long trackTime = (playedTime / 1000) * 1000;
        // A matched point is removed before reporting, so it fires at most once; nothing is
        // reported once the session is finished.
        if (owner.trackPoints.contains(trackTime)) {
            if (!owner.finished) {
                owner.trackPoints.remove(trackTime);
                if (null != owner.adInfo.trackBackData) {
                    long incentiveDuration = owner.adInfo.incentiveTime * 1000L;
                    // For example, 7000 ms played against a 15 s incentive gives 46; the value is
                    // capped at 100 below.
                    int percent = (int) (playedTime * 100 / incentiveDuration);
                    EventBuilder builder = new EventBuilder()
                            .setRequestId(owner.adInfo.trackBackData.reqId)
                            .setTrackId(owner.adInfo.trackId);
                    builder.params.put("progress_percent", Math.min(percent, 100));
                    builder.params.put("played_duration", playedTime);
                    builder.params.put("total_duration", incentiveDuration);
                    // Whether this point reaches the incentive time, as finished is set below.
                    builder.params.put("is_finished", playedTime >= incentiveDuration);
                    HashMap trackResult = builder.build();
                    AdEventTracker.getInstance().trackStandardEvent("dd31e3a3", trackResult);
                }
                HashMap<String, String> result = new HashMap<>();
                // Set here after the tracker event, so is_finished above was computed on its own
                // from the same comparison.
                owner.finished = playedTime >= owner.adInfo.incentiveTime * 1000L;
                result.put("duration", String.valueOf(trackTime));
                result.put("is_finished", owner.finished ? "1" : "0");
                result.put("finished", owner.finished ? "1" : "0");

                MonitorReporter.report(owner.adInfo.videoViewMonitorUrls,
                        result, owner.adInfo.getVideoViewMonitorHeaderListWrapper());
                if (owner.listener != null && owner.finished) {
                    owner.listener.onFinished();
                }
            }
        }
        //视频播放到90%时如果没请求下一个 立即请求
        if (playedTime >= (int) (owner.videoDurationMillis * 0.9f) && (!owner.preloadRequested)) {
            owner.preloadRequested = true;
            owner.preloader.preload(owner.adRequest,
                    owner.adInfo).enqueue(new TaskCallbackAdapter(
                    new SuccessCallback()));
        }
        //发放奖励
        if (playedTime >= owner.adInfo.incentiveTime * 1000L && !owner.rewarded) {
            owner.rewarded = true;
            owner.listener.onReward();
        }
        // closeState becomes 3 after 30 s played, or when less than one second of incentive time
        // remains.
        if (playedTime >= 30 * 1000) {
            owner.closeState = 3;
        }
        //剩余时间小于1000毫秒
        if (owner.adInfo.incentiveTime * 1000L - playedTime < 1000) {
            owner.closeState = 3;
        }
        // With autoCloseOnEnd, the session finishes once the whole video has played. Otherwise the
        // listener gets the remaining incentive time, which goes negative once playback passes it.
        if (owner.autoCloseOnEnd && playedTime >= owner.videoDurationMillis && !owner.ended) {
            owner.finish();
        } else {
            owner.listener.onCountdown(owner.adInfo.incentiveTime * 1000L - playedTime);
        }
    }

    /**
     * Callback fired when the time is up.
     */
    @Override
    public void onFinish() {
        // Covers a timer that ends before any tick granted the reward.
        if (!owner.rewarded) {
            owner.rewarded = true;
            owner.listener.onReward();
        }
        if (!owner.finished) {
            // Uses the last tick's remainingMillis, so the duration reported is that of the final
            // tick, rounded down to seconds.
            long finalPlayedTime = owner.totalMillis - owner.remainingMillis;
            final long trackTime = (finalPlayedTime / 1000) * 1000;
            HashMap<String, String> result = new HashMap<>();
            result.put("duration", trackTime + "");
            result.put("is_finished", "1");
            result.put("finished", "1");
            MonitorReporter.report(owner.adInfo.videoViewMonitorUrls,
                    result, owner.adInfo.getVideoViewMonitorHeaderListWrapper());
            if (owner.listener != null) {
                owner.listener.onFinished();
            }
            owner.finished = true;
        }
        // Runs whether or not completion was reported here.
        owner.finish();
    }

    /**
     * Result handler for the preload request; it ignores both success and error.
     */
    public static final class SuccessCallback implements RequestHandler.SuccessCallback<RewardAdResult> {
        @Override
        public void onSuccess(RewardAdResult response) {
        }

        @Override
        public void onError(Exception e) {
        }
    }
}
