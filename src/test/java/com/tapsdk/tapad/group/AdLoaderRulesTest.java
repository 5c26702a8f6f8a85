/*
 * Checks the mediation loader's bidding and waterfall rules by writing space configs straight into
 * DirichletAdManager2's coordinator and scripting each GDT code bit's delay and price in
 * TapGDTRewardVideoLoadRunnable.SCRIPT. Each scenario seeds a new space with space(), then runs a
 * reward video load with load(). load() pumps the main looper until the listener puts one line
 * into the shared results queue. The test then compares the winning code bit and price, and the
 * scripted network's LOG lines. start() must finish SDK init against StandInServer before any
 * load. LOG is static, so it is cleared in start() and between scenarios inside a test.
 */
package com.tapsdk.tapad.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tapsdk.tapad.BidType;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoAd;
import com.tapsdk.tapad.group.ads.LuaBidReporter;
import com.tapsdk.tapad.group.config.AdCodeBitConfig;
import com.tapsdk.tapad.group.config.AdConfigManager;
import com.tapsdk.tapad.group.config.AdSpaceConfig;
import com.tapsdk.tapad.group.config.DirichletAdManager2;
import com.tapsdk.tapad.lib_gdtadapter.TapGDTRewardVideoLoadRunnable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import server.AdRoutes;
import server.StandInServer;

/**
 * The mediation loader's rules, on spaces the stand-in does not configure (so the loader uses the
 * configs seeded here) with the scripted network TapGDTRewardVideoLoadRunnable.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLoaderRulesTest {
    private final StandInServer server = new StandInServer();
    /**
     * Shared by the init listener and the load listeners: each callback adds one line, and start()
     * and load() take them out in arrival order.
     */
    private final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<>();
    private Activity activity;
    /**
     * space() pre-increments this, so the first seeded space is 5001. Each scenario gets its own
     * id, so configs seeded earlier in the same test are never reused.
     */
    private long spaceId = 5000;
    /**
     * space() reads this as parallelCount when it builds the config, so a test must change it
     * before calling space().
     */
    private int slots = 1;

    @Before
    public void start() throws Exception {
        AdRoutes.register(server);
        // stop() clears this property again, so no later test class sees this run's server
        // address.
        System.setProperty("sdk.server", server.start(0));
        DirichletAdConfig config = new DirichletAdConfig.Builder().withMediaId(1000).withMediaName("demo").withMediaKey("key").build();
        DirichletSdk.init(RuntimeEnvironment.getApplication(), config, new DirichletSdk.InitListener() {
            @Override
            public void onInitSuccess() {
                results.add("init");
            }

            @Override
            public void onInitFail(int code, String message) {
                results.add("init " + code);
            }
        });
        // Waits up to 10 s: a failed init shows up as "init <code>" in the assertion message, and
        // a timeout as null.
        assertEquals("init", results.poll(10, TimeUnit.SECONDS));
        // A set-up Activity is passed to load(), because loading with the Application context ends
        // in error -1 (see noFillNoConfigAndNoActivityFail).
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // LOG is static and filled by network threads, so lines from an earlier test would
        // otherwise leak into this one's exact-list checks.
        TapGDTRewardVideoLoadRunnable.LOG.clear();
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("sdk.server");
    }

    /** A space of `slots` slots with the code bits {id, price, BidType value}, scripted {delay ms, ad price}. */
    private long space(long[]... codeBits) {
        AdConfigManager coordinator = DirichletAdManager2.getInstance().coordinator;
        AdSpaceConfig space = new AdSpaceConfig();
        space.spaceId = ++spaceId;
        space.parallelCount = slots;
        List<AdCodeBitConfig> configs = new ArrayList<>();
        for (long[] bit : codeBits) {
            AdCodeBitConfig config = new AdCodeBitConfig();
            config.networkType = AdNetworkType.AD_GDT;
            config.networkSpaceId = String.valueOf(bit[0]);
            config.price = bit[1];
            // Any bid value other than WF or REVEAL, in practice RTB, maps to BidType.RTB.
            config.bidType = bit[2] == WF ? BidType.WATERFALL : bit[2] == REVEAL ? BidType.REVEAL : BidType.RTB;
            config.spaceConfig = space;
            config.adType = AdType.RewardedAd;
            configs.add(config);
            // SCRIPT is keyed by the network space id string. For example, {901, 100, RTB, 100,
            // 500} makes code bit "901" answer after 100 ms with price 500. The tests use a price
            // of -1 where that code bit must not fill.
            TapGDTRewardVideoLoadRunnable.SCRIPT.put(config.networkSpaceId, new long[]{bit[3], bit[4]});
        }
        // Both maps are keyed by the same space id: the space's own config and its list of code
        // bits.
        coordinator.spaceConfigs.put(space.spaceId, space);
        coordinator.spaceCodeConfigs.put(space.spaceId, configs);
        return space.spaceId;
    }

    /** Loads the space; "ad <code bit> <price>" or "error <code>". */
    private String load(android.content.Context context, long spaceId) throws InterruptedException {
        DirichletAdRequest request = new DirichletAdRequest.Builder().withSpaceId(spaceId).build();
        DirichletAdManager2.getInstance().loadRewardVideoAdAsync(context, request, new DirichletAdNative.RewardVideoAdListener() {
            @Override
            public void onRewardVideoAdLoad(DirichletRewardVideoAd ad) {
                results.add("ad " + ad.innerAd.config.networkSpaceId + " " + ad.innerAd.getBp());
            }

            @Override
            public void onError(int code, String message) {
                results.add("error " + code);
            }
        });
        // Polls at most 200 times, 50 ms apart (about 10 s). Each round idles the main looper so
        // that listener callbacks queued there run and reach results.
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Returns null if nothing arrived within the polling window, so the caller's assertEquals
        // reports the timeout.
        return results.poll();
    }

    /**
     * BidType values are held as longs so they can sit in the same long[] rows as ids, prices and
     * delays.
     */
    private static final long RTB = BidType.RTB.value;
    private static final long WF = BidType.WATERFALL.value;
    private static final long REVEAL = BidType.REVEAL.value;

    @Test
    public void realTimeBidsCloseTheWaterfallUnlessItsNextPriceIsHigher() throws Exception {
        // the 500 bid beats the waterfall's next price (300): the waterfall stops, its third code bit never runs
        long space = space(new long[]{901, 100, RTB, 100, 500}, new long[]{902, 300, WF, 2000, 300}, new long[]{903, 100, WF, 0, 100});
        assertEquals("ad 901 500", load(activity, space));
        // The scripted threads log after delivery, so the test waits for all four lines before
        // comparing.
        awaitLog(4);
        // 901 and 902 start together, so their "ran" lines may come in either order; sortedByRun
        // puts them first, in sorted order.
        assertEquals(Arrays.asList("901 ran", "902 ran", "901 offered", "902 interrupted"), sortedByRun(TapGDTRewardVideoLoadRunnable.LOG));
        assertFalse(TapGDTRewardVideoLoadRunnable.LOG.contains("903 ran"));

        // a 200 bid does not: the waterfall's 300 is waited for and wins
        TapGDTRewardVideoLoadRunnable.LOG.clear();
        // Here 911 bids 200 after 100 ms, which is below 912's 300, so the loader waits the 500 ms
        // for 912, and 912 wins.
        space = space(new long[]{911, 100, RTB, 100, 200}, new long[]{912, 300, WF, 500, 300});
        assertEquals("ad 912 300", load(activity, space));
    }

    @Test
    public void theWaterfallRunsByPriceAndStopsOnceThePoolBeatsTheNextPrice() throws Exception {
        long space = space(new long[]{921, 100, WF, 0, 100}, new long[]{922, 300, WF, 0, 300}, new long[]{923, 50, WF, 0, 50});
        assertEquals("ad 922 300", load(activity, space));
        awaitLog(4);
        // The exact list shows the waterfall starting at the highest price (922, 300) and 921
        // being refused. 923 at price 50 never appears in the list.
        assertEquals(Arrays.asList("922 ran", "922 offered", "921 ran", "921 refused"), TapGDTRewardVideoLoadRunnable.LOG);
    }

    @Test
    public void aPoolFillingEverySlotClosesTheWaterfall() throws Exception {
        slots = 2;
        // two waterfall ads fill both slots: the third code bit's lower price is refused
        long space = space(new long[]{951, 300, WF, 0, 300}, new long[]{952, 200, WF, 0, 200}, new long[]{953, 100, WF, 0, 100});
        assertEquals("ad 951 300", load(activity, space));
        awaitLog(6);
        assertEquals(Arrays.asList("951 ran", "951 offered", "952 ran", "952 offered", "953 ran", "953 refused"), TapGDTRewardVideoLoadRunnable.LOG);

        // two real-time bids fill both slots above the waterfall's price: the waterfall is closed as real-time bidding ends
        TapGDTRewardVideoLoadRunnable.LOG.clear();
        // 961 and 962 fill both slots with 500 and 400 after 100 ms, above 963's 300, while 963
        // still has 2000 ms left.
        space = space(new long[]{961, 100, RTB, 100, 500}, new long[]{962, 100, RTB, 100, 400}, new long[]{963, 300, WF, 2000, 300});
        assertEquals("ad 961 500", load(activity, space));
        awaitLog(6);
        // Only containment is checked, since the two RTB threads and 963 log in no fixed order.
        // The full LOG is the failure message.
        assertTrue(TapGDTRewardVideoLoadRunnable.LOG.toString(), TapGDTRewardVideoLoadRunnable.LOG.contains("963 interrupted"));
    }

    @Test
    public void theRevealCodeBitLoadsOnceWhenNothingElseFilled() throws Exception {
        // 971 answers at once with no fill (-1), and 972 (REVEAL) then loads once and offers 50
        // after 500 ms.
        long space = space(new long[]{971, 100, RTB, 0, -1}, new long[]{972, 50, REVEAL, 500, 50});
        assertEquals("ad 972 50", load(activity, space));
        assertEquals(Arrays.asList("971 ran", "972 ran", "972 offered"), TapGDTRewardVideoLoadRunnable.LOG);
    }

    @Test
    public void anInterruptedDeliveryWaitsForTheBiddingScriptOnlyUntilItsTimeout() throws Exception {
        // the loader's thread that delivers is interrupted as the load ends; the script is far slower than its 100 ms
        String script = LuaBidReporter.scriptName;
        // The script's loop counts to 2e7 before returning an empty table, which makes the bid
        // report slow.
        LuaBidReporter.loadScript("slow", "function slow(params) for i = 1, 2e7 do end return {} end");
        LuaBidReporter.scriptName = "slow";
        // scriptName is static, so the finally block restores it even when an assertion fails,
        // keeping later tests on the normal script.
        try {
            long space = space(new long[]{981, 100, RTB, 0, 200}, new long[]{982, 100, RTB, 0, 100});
            long start = System.currentTimeMillis();
            assertEquals("ad 981 200", load(activity, space));
            // The whole load must take under a second, far less than the script needs. This shows
            // delivery did not wait for the script past its timeout.
            assertTrue(System.currentTimeMillis() - start < 1000);
        } finally {
            LuaBidReporter.scriptName = script;
        }
    }

    @Test
    public void noFillNoConfigAndNoActivityFail() throws Exception {
        // Every code bit scripted with -1 gives no fill, which ends in 200002.
        assertEquals("error 200002", load(activity, space(new long[]{931, 100, RTB, 0, -1}, new long[]{932, 100, WF, 0, -1})));
        // 4999 is below the counter's start of 5000, so it was never seeded, and the loader
        // answers 200001.
        assertEquals("error 200001", load(activity, 4999));
        // The Application context, not an Activity, ends in -1.
        assertEquals("error -1", load(RuntimeEnvironment.getApplication(), space(new long[]{941, 100, RTB, 0, 100})));
    }

    /** The scripted network's threads log after the load is delivered: waits for their lines (2 s at most). */
    private static void awaitLog(int lines) throws InterruptedException {
        // At most 40 rounds of 50 ms (2 s). The method returns quietly on timeout, and the
        // caller's exact-list assertion then shows what is missing.
        for (int i = 0; i < 40 && TapGDTRewardVideoLoadRunnable.LOG.size() < lines; i++) {
            Thread.sleep(50);
        }
    }

    /** The log with each code bit's "ran" lines first (the two channels start at once). */
    private static List<String> sortedByRun(List<String> log) {
        List<String> sorted = new ArrayList<>();
        for (String line : log) if (line.endsWith(" ran")) sorted.add(line);
        // sort(null) uses String natural order, so "901 ran" comes before "902 ran".
        sorted.sort(null);
        for (String line : log) if (!line.endsWith(" ran")) sorted.add(line);
        return sorted;
    }
}
