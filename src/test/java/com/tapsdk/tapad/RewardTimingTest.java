/*
 * Plays a reward-video session second by second against Robolectric's paused main looper and
 * checks two things: the close state it reports each second, and when the reward callback fires.
 * `session` builds the ad's protobuf objects with an incentive time and a video length, then wraps
 * them in a `RewardVideoSession` whose listener writes into `heard`. `play` starts a
 * `CountdownTracker` on that session and advances the looper one second at a time, producing one
 * token per second for the tests to compare.
 */
package com.tapsdk.tapad;

import static org.junit.Assert.assertEquals;

import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.TapAdResp$AdObject;
import com.tapsdk.tapad.model.entities.TapAdResp$MaterialObject;
import com.tapsdk.tapad.model.entities.TrackBackData;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The reward video's clock (CountdownTracker over a RewardVideoSession): when the reward comes and when the page may close. */
@RunWith(RobolectricTestRunner.class)
public class RewardTimingTest {
    /**
     * Listener events in the order they fire; `play` takes slices of it to see what happened in
     * each second.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * Builds the material with `videoSeconds` and the ad with `incentiveSeconds`, in seconds as
     * the protobuf setters take them, then wraps them in a session with space id 1.
     */
    private RewardVideoSession session(int incentiveSeconds, int videoSeconds) {
        GeneratedMessageLite.Builder material = TapAdResp$MaterialObject.newBuilder();
        TapAdResp$MaterialObject.setVideoDuration((TapAdResp$MaterialObject) material.instance, videoSeconds);
        GeneratedMessageLite.Builder ad = TapAdResp$AdObject.newBuilder();
        TapAdResp$AdObject.setId((TapAdResp$AdObject) ad.instance, "ad-1");
        TapAdResp$AdObject.setIncentiveTime((TapAdResp$AdObject) ad.instance, incentiveSeconds);
        TapAdResp$AdObject.setMaterial((TapAdResp$AdObject) ad.instance, (TapAdResp$MaterialObject) material.build());
        AdInfo adInfo = new AdInfo((TapAdResp$AdObject) ad.build(), new TrackBackData(1, "req-1", "trace-1"));
        return new RewardVideoSession(adInfo, new AdRequest.Builder().withSpaceId(1).build(), new RewardVideoSession.Listener() {
            @Override
            public void onFinished() {
                heard.add("finished");
            }

            @Override
            public void onReward() {
                heard.add("reward");
            }

            // Countdown ticks are not recorded, so `heard` holds only "finished", "reward" and
            // "ended".
            @Override
            public void onCountdown(long millisLeft) {
            }

            @Override
            public void onEnded() {
                heard.add("ended");
            }
        });
    }

    /** Per second played: the close state, and a "+" when the reward came in that second. */
    private String play(RewardVideoSession session, int seconds) {
        // The tracker starts from the session's own `remainingMillis`, so the session must already
        // be built before `play` runs.
        new CountdownTracker(session, session.remainingMillis).start();
        StringBuilder states = new StringBuilder();
        for (int second = 0; second <= seconds; second++) {
            int before = heard.size();
            // Second 0 only runs the tasks already due, so its token shows the state at the start;
            // each later token covers exactly one more second of looper time.
            if (second > 0) ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            else ShadowLooper.idleMainLooper();
            // Only events added during this second are checked, so a reward is marked in the
            // single second it arrived and not in later ones.
            states.append(session.closeState).append(heard.subList(before, heard.size()).contains("reward") ? "+" : "").append(' ');
        }
        return states.toString().trim();
    }

    @Test
    public void theRewardComesOnceAtTheRewardTimeAndTheCloseInItsLastSecond() {
        RewardVideoSession session = session(5, 8);
        // Nine tokens for seconds 0 to 8: the state stays 0 through second 4, and at second 5, the
        // incentive time, it turns 3 in the same second the reward fires.
        assertEquals("0 0 0 0 0 3+ 3 3 3", play(session, 8));
        assertEquals(1, heard.stream().filter("reward"::equals).count());
        // The last thing heard must be "ended", so no event may come after it.
        assertEquals("ended", heard.get(heard.size() - 1));
    }

    @Test
    public void aLongRewardTimeLetsThePageCloseAfterThirtySecondsWithoutTheReward() {
        // A reward time of 40 s on a 45 s video; token i of the split string is second i because
        // `play` starts counting at 0.
        RewardVideoSession session = session(40, 45);
        String states = play(session, 40);
        // Second 29 is still 0 and second 30 is 3, while the "+" appears only at second 40: the
        // state changes ten seconds before the reward.
        assertEquals("0", states.split(" ")[29]);
        assertEquals("3", states.split(" ")[30]);
        assertEquals("3+", states.split(" ")[40]);
        assertEquals(1, heard.stream().filter("reward"::equals).count());
    }
}
