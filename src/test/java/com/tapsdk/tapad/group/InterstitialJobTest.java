/*
 * Runs one interstitial from space 1015 through load, show, exposure, click and close against
 * StandInServer. The load listener shows the ad at once. show() starts Stub_Interstitial_Activity
 * by intent, and the test builds that activity itself from the intent. The test checks the card's
 * layout, texts and icon, awaits the view and exposure monitors, and clicks the button, which
 * opens a WebDialogFragment on the landing URL. It then clicks close. The recorder, added to
 * AdEventTracker's analytics providers, captures core events, and adType() checks that each of
 * four of them reports "InterstitialAd".
 */
package com.tapsdk.tapad.group;

import static com.tapsdk.tapad.JobTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cocos.game.AppActivity;
import com.cocos.game.Start;
import com.tapsdk.tapad.AdEventTracker;
import com.tapsdk.tapad.EventTracker;
import com.tapsdk.tapad.HttpUtil;
import com.tapsdk.tapad.JobTests;
import com.tapsdk.tapad.R;
import com.tapsdk.tapad.group.ads.DirichletInterstitialAd;
import com.tapsdk.tapad.group.config.DirichletAdManager2;
import com.tapsdk.tapad.internal.ui.views.web.WebDialogFragment;
import com.tapsdk.tapad.stub.activity.Stub_Interstitial_Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import server.AdRoutes;
import server.StandInServer;

/**
 * Job 16, interstitial: loaded through the mediation and the TapAd network, shown as the card
 * AdInteractionRenderer lays out, exposed, clicked (its landing page) and closed, each reported as
 * an interstitial.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class InterstitialJobTest {
    private final StandInServer server = new StandInServer();
    private final List<String> heard = new ArrayList<>();
    /**
     * Each entry is {event name, payload}. Access is under the list's lock, because the recorder
     * may be called from other threads while adType() reads.
     */
    private final List<Object[]> events = new ArrayList<>();
    /**
     * Registered in the test and removed in stop(), because analyticsProviders belongs to the
     * AdEventTracker singleton and would otherwise keep recording in later tests.
     */
    private final EventTracker recorder = (name, payload) -> {
        synchronized (events) {
            events.add(new Object[]{name, payload});
        }
    };
    private DirichletInterstitialAd interstitial;

    @Before
    public void start() throws Exception {
        AdRoutes.register(server);
        System.setProperty("sdk.server", server.start(0));
    }

    @After
    public void stop() {
        AdEventTracker.getInstance().analyticsProviders.remove(recorder);
        server.stop();
        System.clearProperty("sdk.server");
    }

    private int served(String path) {
        return JobTests.served(server, path);
    }

    /** The ad type of the last core event of that name. */
    private Object adType(String name) {
        synchronized (events) {
            for (int i = events.size() - 1; i >= 0; i--) {
                if (events.get(i)[0].equals(name)) return ((Map<?, ?>) events.get(i)[1]).get("ad_type");
            }
        }
        return null;
    }

    @Test
    public void interstitialLoadsShowsItsCardIsExposedClickedAndClosed() throws Exception {
        AppActivity activity = JobTests.initAds();
        // Added after init, so only events from this load onward are recorded.
        AdEventTracker.getInstance().analyticsProviders.add(recorder);

        DirichletAdRequest request = new DirichletAdRequest.Builder().withSpaceId(1015).build();
        DirichletAdManager2.getInstance().loadInterstitialAdAsync(activity, request, new DirichletAdNative.InterstitialAdListener() {
            @Override
            public void onInterstitialAdLoad(DirichletInterstitialAd ad) {
                interstitial = ad;
                ad.show(activity, new DirichletAdNative.InterstitialInteractionListener() {
                    @Override public void onAdShow() { heard.add("show"); }
                    @Override public void onAdClick() { heard.add("click"); }
                    @Override public void onAdClose() { heard.add("close"); }
                    @Override public void onError(int code, String message) { heard.add("error " + code); }
                });
            }

            @Override
            public void onError(int code, String message) {
                heard.add("error " + code + " " + message);
            }
        });
        await(() -> interstitial != null || !heard.isEmpty());
        assertNotNull(String.valueOf(heard), interstitial);
        // The shown ad's intent is only recorded by Robolectric, so the test builds the
        // interstitial activity from it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Stub_Interstitial_Activity.class.getName(), intent.getComponent().getClassName());
        Stub_Interstitial_Activity page = Robolectric.buildActivity(Stub_Interstitial_Activity.class, intent).setup().get();
        await(() -> served("/monitor/view") == 1);
        assertEquals(List.of("show"), heard);

        // the dimmer over the screen, the card above the swipe hint, its texts, button and icon
        ViewGroup root = (ViewGroup) page.views.rootView.getRootView().findViewById(android.R.id.content);
        // The dimmer is the first child of the content root's first child.
        View dimmer = ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        // The dimmer must have this exact colour and cover the root's full height.
        assertEquals(0x99000000, ((ColorDrawable) dimmer.getBackground()).getColor());
        assertEquals(root.getHeight(), dimmer.getHeight());
        View card = page.views.rootView;
        Rect onScreen = new Rect();
        // The card must be fully visible (its visible rect is as tall as the card) and narrower
        // than the screen.
        assertTrue(card.getGlobalVisibleRect(onScreen) && onScreen.height() == card.getHeight() && card.getWidth() < root.getWidth());
        Rect hint = new Rect();
        page.views.swipeHintView.view.getGlobalVisibleRect(hint);
        // The swipe hint sits below the card and reaches the bottom of the root.
        assertTrue(hint.top >= onScreen.bottom && hint.bottom == root.getHeight());
        List<String> texts = new ArrayList<>();
        collectTexts(card, texts);
        assertTrue(texts.toString(), texts.containsAll(List.of("插屏广告", "代码位 2015 的演示广告", "立即下载", "广告")));
        // The icon straddles the bottom edge of the ad container: its top is above that edge and
        // its bottom below it.
        assertTrue(page.views.appIcon.getTop() < page.views.adContainer.getBottom()
                && page.views.appIcon.getBottom() > page.views.adContainer.getBottom());
        await(() -> served("/material/icon.png") == 1);
        // A second of main-looper time passes before the exposure monitor is expected.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        await(() -> served("/monitor/exposure") == 1);
        // The sleep and idle let the icon response be applied before the screenshot.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        Start.shot(page, "target/interstitial.png");

        // a click: its monitor and the ad's landing page
        page.findViewById(R.id.tapad_interaction_btn).performClick();
        // onAdClick is heard at once, while the click monitor hit is awaited further down.
        assertEquals(List.of("show", "click"), heard);
        await(() -> page.getFragmentManager().findFragmentByTag(WebDialogFragment.TAG) != null);
        WebDialogFragment web = (WebDialogFragment) page.getFragmentManager().findFragmentByTag(WebDialogFragment.TAG);
        // The web view must have loaded the landing URL as HttpUtil.buildUrl returns it with no
        // extra parameters.
        assertEquals(HttpUtil.buildUrl(page.adInfo.btnInteractionInfo.landingUrl, null), shadowOf(web.webView).getLastLoadedUrl());
        await(() -> served("/monitor/click") == 1);

        page.findViewById(R.id.tapad_close).performClick();
        // Closing finishes the activity and adds "close" to heard.
        assertTrue(page.isFinishing());
        assertEquals(List.of("show", "click", "close"), heard);
        // the core's request, show, click and close events
        for (String event : new String[]{"28d85dfe", "43218a30", "b0b1c4bd", "58cd087a"}) {
            // The event name is the assertion message, so a failure shows which event lacks the ad
            // type.
            assertEquals(event, "InterstitialAd", adType(event));
        }
    }

    /**
     * Collects texts depth-first, a parent's before its children's, and includes TextView
     * subclasses such as buttons.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
