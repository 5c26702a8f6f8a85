/*
 * Robolectric test of the reward page's skip button for an ad loaded through TapAdManager for
 * space 2014. start() starts the server and initialises the SDK through AppActivity's static
 * bridge before hooking the recorder. show() loads the ad, waits for the cached callback, sets a
 * Listener and shows it, then builds the page from the intent it started. The recorder and the
 * Listener both write into heard, so one list checks the order of the skip event against the
 * skipped and closed callbacks.
 */
package com.tapsdk.tapad;

import static com.tapsdk.tapad.JobTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cocos.game.AppActivity;
import com.tapsdk.tapad.stub.activity.Stub_Standard_Landscape_Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.AdRoutes;
import server.StandInServer;

/**
 * The reward page's skip button (close style 2, the stand-in's code bit 2014: 5 s to the reward,
 * an 8 s video): a press before the video's end is a skip, a close after it is none.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardSkipTest {
    private final StandInServer server = new StandInServer();
    /** The ad's listener and the SDK's events, in order. */
    private final List<String> heard = new ArrayList<>();
    /**
     * Keeps only event 125ba1c3; each entry says whether its payload has skip_time and
     * played_duration, as in "skip event true true".
     */
    private final EventTracker recorder = (name, payload) -> {
        synchronized (heard) {
            if (name.equals("125ba1c3")) heard.add("skip event " + payload.containsKey("skip_time") + " " + payload.containsKey("played_duration"));
        }
    };
    private Activity activity;

    @Before
    public void start() throws Exception {
        AdRoutes.register(server);
        System.setProperty("sdk.server", server.start(0));
        // Reset first so the await below waits for this test's init, not a flag left true by an
        // earlier test.
        ReflectionHelpers.setStaticField(AppActivity.class, "adInitSuccess", false);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        AppActivity.initSdk("");
        ReflectionHelpers.callStaticMethod(AppActivity.class, "adDoInit",
                ReflectionHelpers.ClassParameter.from(String.class, "{\"appId\":\"1000\",\"appName\":\"demo\"}"));
        await(() -> (Boolean) ReflectionHelpers.getStaticField(AppActivity.class, "adInitSuccess"));
        // Added after init, so only events from the ad's load and page reach heard.
        AdEventTracker.getInstance().analyticsProviders.add(recorder);
    }

    @After
    public void stop() {
        AdEventTracker.getInstance().analyticsProviders.remove(recorder);
        server.stop();
        System.clearProperty("sdk.server");
    }

    /** Loads code bit 2014's ad through the TapAd SDK and opens its page. */
    private Stub_Standard_Landscape_Activity show() throws InterruptedException {
        // A one-element array so the anonymous listener can hand the cached ad back to this
        // method.
        TapRewardVideoAd[] cached = new TapRewardVideoAd[1];
        TapAdManager.createAdNative(activity).loadRewardVideoAd(new AdRequest.Builder().withSpaceId(2014)
                .withRewardName("gold").withRewardAmount(1).build(), new TapAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // A load error is added to heard, and the await below still fails because no ad
                // was cached.
                heard.add("error " + code);
            }

            @Override
            public void onRewardVideoAdLoad(TapRewardVideoAd ad) {
            }

            @Override
            public void onRewardVideoCached(TapRewardVideoAd ad) {
                cached[0] = ad;
            }
        });
        // Showing waits for onRewardVideoCached, not for onRewardVideoAdLoad.
        await(() -> cached[0] != null);
        cached[0].setRewardAdInteractionListener(new Listener());
        cached[0].showRewardVideoAd(activity);
        Intent page = null;
        // Unlike the click test's openPage there is no waiting here: the page's intent must
        // already be queued when showRewardVideoAd returns, or assertNotNull fails.
        for (Intent started; page == null && (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(Stub_Standard_Landscape_Activity.class.getName())) {
                page = started;
            }
        }
        assertNotNull(page);
        // Robolectric does not launch the page itself, so it is built and set up from the captured
        // intent.
        return Robolectric.buildActivity(Stub_Standard_Landscape_Activity.class, page).setup().get();
    }

    @Test
    public void theSkipButtonBeforeTheVideosEndSkipsAndAfterItOnlyCloses() throws Exception {
        Stub_Standard_Landscape_Activity page = show();
        assertEquals("跳过", page.closeButton.getText().toString());
        // At 5 s the reward time has passed but the 8 s video has not ended, so the press counts
        // as a skip.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        page.closeButton.performClick();
        assertTrue(page.isFinishing());
        // The skip event is recorded before the listener hears skipped and then closed.
        assertEquals(List.of("skip event true true", "skipped", "closed"), heard);

        heard.clear();
        page = show();
        // At 9 s the 8 s video has ended, so the same press only closes.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        page.closeButton.performClick();
        assertTrue(page.isFinishing());
        assertEquals(List.of("closed"), heard);
    }

    /**
     * Only onAdClose and onSkippedVideo record anything; every other callback is empty.
     */
    private final class Listener implements TapRewardVideoAd.RewardAdInteractionListener {
        @Override
        public void onAdShow(TapRewardVideoAd ad) {
        }

        @Override
        public void onAdValidShow(TapRewardVideoAd ad) {
        }

        @Override
        public void onAdClose(TapRewardVideoAd ad) {
            heard.add("closed");
        }

        @Override
        public void onAdClick(TapRewardVideoAd ad) {
        }

        @Override
        public void onSkippedVideo(TapRewardVideoAd ad) {
            heard.add("skipped");
        }

        @Override
        public void onVideoComplete(TapRewardVideoAd ad) {
        }

        @Override
        public void onVideoError(TapRewardVideoAd ad) {
        }

        @Override
        public void onRewardVerify(TapRewardVideoAd ad, boolean verified, int amount, String name, int code, String message) {
        }
    }
}
