/*
 * Runs one banner through its whole life against StandInServer. JobTests.initAds gives an
 * initialised AppActivity. The load listener stores the ad, sends its interaction callbacks into
 * heard and shows it. The test then checks the banner's placement, the view and exposure monitor
 * hits counted by served(), the icon fetch, and the labels its button shows during the download a
 * click starts, and finally disposes it. The test advances the main looper's clock by a second
 * before it awaits the exposure monitor. dispose() comes last because the view is inspected up to
 * then.
 */
package com.tapsdk.tapad.group;

import static com.tapsdk.tapad.JobTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cocos.game.AppActivity;
import com.cocos.game.Start;
import com.tapsdk.tapad.JobTests;
import com.tapsdk.tapad.group.ads.DirichletBannerAd;
import com.tapsdk.tapad.group.config.DirichletAdManager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.AdRoutes;
import server.StandInServer;

/**
 * Job 14: a banner loaded through the mediation after init, shown at the bottom of AppActivity,
 * exposed, disposed; job 18: its button's text follows the download its click starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BannerJobTest {
    private final StandInServer server = new StandInServer();
    /**
     * Callback names in arrival order; load errors also land here, so an empty banner can be
     * explained in assertion messages.
     */
    private final List<String> heard = new ArrayList<>();
    private DirichletBannerAd banner;

    @Before
    public void start() throws Exception {
        AdRoutes.register(server);
        System.setProperty("sdk.server", server.start(0));
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("sdk.server");
    }

    private int served(String path) {
        return JobTests.served(server, path);
    }

    @Test
    public void bannerLoadsShowsAtTheBottomIsExposedAndDisposed() throws Exception {
        AppActivity activity = JobTests.initAds();

        DirichletAdRequest request = new DirichletAdRequest.Builder().withSpaceId(1004).build();
        DirichletAdManager2.getInstance().loadBannerAdAsync(activity, request, new DirichletAdNative.BannerAdListener() {
            @Override
            public void onBannerAdLoad(DirichletBannerAd ad) {
                banner = ad;
                ad.setBannerInteractionListener(new DirichletAdNative.BannerInteractionListener() {
                    @Override public void onAdShow() { heard.add("show"); }
                    @Override public void onAdValidShow() { heard.add("valid"); }
                    @Override public void onAdClick() { heard.add("click"); }
                    @Override public void onAdClose() { heard.add("close"); }
                });
                ad.show(activity, 1, 0);
            }

            @Override
            public void onError(int code, String message) {
                heard.add("error " + code + " " + message);
            }
        });
        // Waits for either outcome, loaded or error, so a failed load stops the test at the next
        // assertion with heard as its message.
        await(() -> banner != null || !heard.isEmpty());
        assertNotNull(String.valueOf(heard), banner);
        // Advances the main looper 50 ms so the queued show and layout work runs before sizes and
        // positions are read.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);

        FrameLayout content = activity.findViewById(android.R.id.content);
        View view = banner.getBannerView();
        assertTrue(view.getParent() == content);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity);
        // The banner's bottom equals the content's height, so it sits flush with the bottom of the
        // screen.
        assertEquals(content.getHeight(), view.getBottom());
        assertTrue(view.getHeight() > 0);
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        assertTrue(texts.toString(), texts.contains("Demo Game") && texts.contains("下载（50.0MB）") && texts.contains("广告"));
        // The last child of the banner view is taken to be its close control.
        View close = ((ViewGroup) view).getChildAt(((ViewGroup) view).getChildCount() - 1);
        assertTrue(close.hasOnClickListeners());
        // The close control is in the top-right quarter of the banner: right of the middle and
        // above half its height.
        assertTrue(close.getLeft() > view.getWidth() / 2 && close.getBottom() < view.getHeight() / 2);
        // At this point only the view monitor has been hit, and only onAdShow has been heard.
        await(() -> served("/monitor/view") == 1);
        assertEquals(List.of("show"), heard);

        // A second of main-looper time passes before the exposure monitor and onAdValidShow are
        // expected.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        await(() -> served("/monitor/exposure") == 1);
        assertEquals(List.of("show", "valid"), heard);
        await(() -> served("/material/icon.png") == 1);
        // The sleep lets the icon response arrive, and idle() then applies it to the view before
        // the screenshot.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        Start.shot(activity, "target/banner.png");

        TextView button = findText(view, "下载（50.0MB）");
        RuntimeEnvironment.getApplication().getPackageManager().getPackageInstaller();
        List<String> labels = new ArrayList<>();
        button.performClick();
        // Up to 300 rounds of 50 ms (15 s), stopping once the button reads "安装".
        for (int i = 0; i < 300 && !labels.contains("安装"); i++) {
            Thread.sleep(50);
            // one task at a time, so each text the button shows is seen
            while (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                if (!labels.contains(button.getText().toString())) labels.add(button.getText().toString());
            }
        }
        // At least one progress label of 1 to 99 percent must appear between the click and the
        // final label.
        assertTrue(labels.toString(), labels.stream().anyMatch(text -> text.matches("[1-9][0-9]?%")));
        assertEquals(labels.toString(), "安装", labels.get(labels.size() - 1));

        // dispose() detaches the banner from the content view.
        banner.dispose();
        assertNull(view.getParent());
        assertEquals(-1, content.indexOfChild(view));
    }

    /**
     * Depth-first search returning the first TextView whose text matches exactly, or null if none
     * matches.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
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
