/*
 * Checks how the ad init ends, against a local `StandInServer`: either through `AppActivity`'s
 * `adDoInit`, or through `DirichletSdk.init` with a built `DirichletAdConfig`. Results from
 * `DirichletSdk` arrive through a listener into a blocking queue, so each test waits with a
 * timeout. The init may succeed, fail for lack of any working adapter, or fail with the server's
 * refusal code. After success, the TapAd config and the "bid" Lua script are checked once they
 * arrive.
 */
package com.tapsdk.tapad.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cocos.game.AppActivity;
import com.tapsdk.tapad.ConfigManager;
import com.tapsdk.tapad.LuaRuntimeHolder;
import com.tapsdk.tapad.group.ads.LuaBidReporter;
import com.tapsdk.tapad.group.config.DirichletAdManager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import server.AdRoutes;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdInitTest {
    private final StandInServer server = new StandInServer();
    /**
     * A blocking queue lets the test thread wait on `poll` with a timeout for callbacks that may
     * arrive on other threads.
     */
    private final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<>();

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

    /**
     * A failure is stored as "code message", so tests compare one string per result.
     */
    private void init(long mediaId, String mediaKey) {
        DirichletAdConfig config = new DirichletAdConfig.Builder().withMediaId(mediaId).withMediaName("demo").withMediaKey(mediaKey).build();
        DirichletSdk.init(RuntimeEnvironment.getApplication(), config, new DirichletSdk.InitListener() {
            @Override
            public void onInitSuccess() {
                results.add("success");
            }

            @Override
            public void onInitFail(int code, String message) {
                results.add(code + " " + message);
            }
        });
    }

    @Test
    public void adDoInitEndsInInitSuccess() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity.initSdk("");
        ReflectionHelpers.callStaticMethod(AppActivity.class, "adDoInit",
                ReflectionHelpers.ClassParameter.from(String.class, "{\"appId\":\"1000\",\"appName\":\"demo\"}"));
        // Polls `adInitSuccess` at most 100 × 100 ms = 10 s; the assertion that follows fails if
        // it never turns true.
        for (int i = 0; i < 100 && !(Boolean) ReflectionHelpers.getStaticField(AppActivity.class, "adInitSuccess"); i++) {
            Thread.sleep(100);
        }
        assertTrue((Boolean) ReflectionHelpers.getStaticField(AppActivity.class, "adInitSuccess"));
        // The app id "1000" given as JSON becomes the long media id 1000.
        assertEquals(1000L, DirichletAdManager2.getInstance().mediaId);
        // the TapAd core's global config arrives on its own
        for (int i = 0; i < 50 && ConfigManager.Holder.INSTANCE.configuration == null; i++) {
            Thread.sleep(100);
        }
        assertEquals("https://ad-events.example/event/i", ConfigManager.Holder.INSTANCE.configuration.compassEndpoints.get(0));
    }

    @Test
    public void withoutAnAdapterThatSucceedsInitFails() throws Exception {
        // media 2000 has no network besides TapAd, whose adapter refuses the missing key
        init(2000, "");
        assertEquals("-1 无媒体初始化成功", results.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void aRefusedRegisterFailsInitWithTheServersCode() throws Exception {
        init(0, "key");
        // Media 0 is refused with the server's code 40001 and message.
        assertEquals("40001 unknown media 0", results.poll(10, TimeUnit.SECONDS));
        // A further second with no result shows the failure was reported only once.
        assertNull(results.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void theBiddingScriptIsLoadedUnderItsName() throws Exception {
        init(1000, "key");
        assertEquals("success", results.poll(10, TimeUnit.SECONDS));
        // The script may register after the success callback, so the lookup is polled for up to 5
        // s before checking it is a function.
        for (int i = 0; i < 50 && LuaRuntimeHolder.getInstance().scripts.get("bid") == null; i++) {
            Thread.sleep(100);
        }
        assertEquals("bid", LuaBidReporter.scriptName);
        assertTrue(LuaRuntimeHolder.getInstance().scripts.get("bid").isFunction());
    }
}
