/*
 * Loads a native feed space through DirichletAdManager2 from a server that answers with the routes
 * of AdRoutes and CsjRoutes, then checks the feed request the CSJ adapter sent and the first ad's
 * data. It lays that data out in plain views, registers them with the ad and attaches them to the
 * activity to see one show report, and after a button click one click report. Each event is
 * checked twice: once by the request that reached the server (served, polled by await), and once
 * by the listener's entry in heard. The sdk.server property is set in start and cleared in stop
 * around each test.
 */
package com.tapsdk.tapad.lib_csjadapter;

import static com.tapsdk.tapad.JobTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cocos.game.AppActivity;
import com.cocos.game.Start;
import com.tapsdk.tapad.JobTests;
import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.ads.DirichletNativeFeedAd;
import com.tapsdk.tapad.group.config.DirichletAdManager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import server.AdRoutes;
import server.CsjRoutes;
import server.StandInServer;

/** Job 16's native feed: a load of the CSJ native feed space gives the media the ads' data and counts its views' show and clicks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeFeedJobTest {
    /**
     * A new server per test instance, started in start and stopped in stop, so request counts
     * never carry over between tests.
     */
    private final StandInServer server = new StandInServer();
    /**
     * Errors and interaction events, in the order they arrive; the assertions compare the whole
     * list, so an extra or repeated show or click fails them.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Stays null until the load callback runs, which is how await below tells a finished load
     * apart from a pending one.
     */
    private List<DirichletNativeFeedAd> ads;

    @Before
    public void start() throws Exception {
        AdRoutes.register(server);
        CsjRoutes.register(server);
        // System properties are shared by the whole JVM, so the address set here is removed again
        // in stop.
        System.setProperty("sdk.server", server.start(0));
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("sdk.server");
    }

    /**
     * Counts logged requests that begin with the given text, so served("GET
     * /csj/report?event=show") matches a show report whatever query pairs follow it; the list's
     * monitor is held for the whole stream.
     */
    private int served(String request) {
        synchronized (server.requests) {
            return (int) server.requests.stream().filter(r -> r.startsWith(request)).count();
        }
    }

    @Test
    public void theSpacesAdsGiveTheirDataAndReportTheShowAndClickOfTheMediasViews() throws Exception {
        AppActivity activity = JobTests.initAds();

        DirichletAdRequest request = new DirichletAdRequest.Builder().withSpaceId(1104).build();
        // The listener either stores the ads or records the error, and the await below stops on
        // either, so a failed load ends the wait early instead of timing out.
        DirichletAdManager2.getInstance().loadNativeFeedAdAsync(activity, request, new DirichletAdNative.NativeFeedAdListener() {
            @Override
            public void onNativeFeedAdLoad(List<DirichletNativeFeedAd> loaded) {
                ads = loaded;
            }

            @Override
            public void onError(int code, String message) {
                heard.add("error " + code + " " + message);
            }
        });
        await(() -> ads != null || !heard.isEmpty());
        // The message is the text of heard, so a failed load shows the error code and message it
        // got.
        assertNotNull(String.valueOf(heard), ads);
        // the space delivers two ads a load, and the CSJ adapter asked for two
        assertEquals(1, served("GET /csj/feed?app_id=5000001&code_id=901004&count=2"));
        assertEquals(2, ads.size());
        DirichletNativeFeedAd ad = ads.get(0);
        assertEquals("孤城商店", ad.getTitle());
        assertEquals("限时礼包今日上架", ad.getDescription());
        assertEquals("查看详情", ad.getButtonText());
        // Only the end is compared, since the start of the URL is the server's address.
        assertTrue(ad.getIconUrl(), ad.getIconUrl().endsWith("/csj/material/icon.png"));

        // the media's own views, laid out with the ad's data
        LinearLayout container = new LinearLayout(activity);
        ImageView icon = new ImageView(activity);
        TextView title = new TextView(activity);
        title.setText(ad.getTitle());
        Button button = new Button(activity);
        button.setText(ad.getButtonText());
        container.addView(icon, new LinearLayout.LayoutParams(96, 96));
        container.addView(title);
        container.addView(button);
        // Glide loads the icon asynchronously; the wait on its drawable comes just before the
        // screenshot.
        Glide.with(icon).load(ad.getIconUrl()).into(icon);
        // Only the button is passed as a click view, so a click elsewhere in the container is not
        // reported.
        ad.registerViewForInteraction(container, List.of(button), new DirichletAdNative.NativeFeedInteractionListener() {
            @Override public void onAdShow() { heard.add("show"); }
            @Override public void onAdClick() { heard.add("click"); }
        });
        // Running everything posted on the main looper first shows that registering alone reports
        // no show while the container is detached.
        shadowOf(Looper.getMainLooper()).idle();
        // not on screen yet
        assertEquals(List.of(), heard);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(container);
        // Attaching the container to the content view is what triggers the show, which the server
        // sees as exactly one show report.
        await(() -> served("GET /csj/report?event=show") == 1);
        assertEquals(List.of("show"), heard);

        button.performClick();
        await(() -> served("GET /csj/report?event=click") == 1);
        assertEquals(List.of("show", "click"), heard);
        await(() -> icon.getDrawable() != null);
        Start.shot(activity, "target/native-feed.png");
        // Each loaded ad is destroyed, including the second one that was never registered.
        ads.forEach(DirichletNativeFeedAd::destroy);
    }
}
