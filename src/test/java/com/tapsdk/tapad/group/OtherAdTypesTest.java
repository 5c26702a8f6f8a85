package com.tapsdk.tapad.group;

import static com.tapsdk.tapad.JobTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.cocos.game.AppActivity;
import com.tapsdk.tapad.group.ads.DirichletNativeFeedAd;
import com.tapsdk.tapad.group.config.DirichletAdManager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import server.AdRoutes;
import server.StandInServer;

/**
 * Job 16: the types with no network load runnable run the mediation's loader and end in the
 * listener's onError with the loader's own code, once, on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherAdTypesTest {
    private final StandInServer server = new StandInServer();
    private final List<String> heard = new ArrayList<>();
    private Activity activity;

    @Before
    public void start() throws Exception {
        AdRoutes.register(server);
        System.setProperty("sdk.server", server.start(0));
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        AppActivity.initSdk("");
        ReflectionHelpers.callStaticMethod(AppActivity.class, "adDoInit",
                ReflectionHelpers.ClassParameter.from(String.class, "{\"appId\":\"1000\",\"appName\":\"demo\"}"));
        await(() -> (Boolean) ReflectionHelpers.getStaticField(AppActivity.class, "adInitSuccess"));
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("sdk.server");
    }

    private void error(int code, String message) {
        heard.add((Looper.myLooper() == Looper.getMainLooper() ? "main " : "other ") + code + " " + message);
    }

    /** The one answer of a load, after a while for a second one to come. */
    private String answer() throws InterruptedException {
        await(() -> !heard.isEmpty());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(String.valueOf(heard), 1, heard.size());
        return heard.remove(0);
    }

    private static DirichletAdRequest space(long id) {
        return new DirichletAdRequest.Builder().withSpaceId(id).build();
    }

    private void nativeFeed(Context context, long spaceId) {
        DirichletAdManager2.getInstance().loadNativeFeedAdAsync(context, space(spaceId), new DirichletAdNative.NativeFeedAdListener() {
            @Override public void onNativeFeedAdLoad(List<DirichletNativeFeedAd> ads) { heard.add("loaded"); }
            @Override public void onError(int code, String message) { error(code, message); }
        });
    }

    @Test
    public void eachTypeWithoutALoaderEndsInTheLoadersError() throws Exception {
        // the banner space has a code bit, but the TapAd network has no native feed loader
        nativeFeed(activity, 1004);
        String answer = answer();
        assertTrue(answer, answer.startsWith("main 200002 ") && answer.endsWith("无合理代码位"));

        // a space the config does not know
        nativeFeed(activity, 1009);
        assertTrue(answer().startsWith("main 200001 "));
        // not an Activity
        nativeFeed(RuntimeEnvironment.getApplication(), 1004);
        assertEquals("main -1 context 必须是 Activity", answer());
    }
}
