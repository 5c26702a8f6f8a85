package com.tapsdk.tapad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cocos.game.AppActivity;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.Supplier;

import server.StandInServer;

/** What the job tests share: the app with its ads initialised, waiting, and the stand-in's requests. */
public final class JobTests {
    /** AppActivity started, the SDK and the ads initialised (`initSdk`, `adDoInit` of media 1000). */
    public static AppActivity initAds() throws InterruptedException {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        AppActivity.initSdk("");
        ReflectionHelpers.callStaticMethod(AppActivity.class, "adDoInit",
                ReflectionHelpers.ClassParameter.from(String.class, "{\"appId\":\"1000\",\"appName\":\"demo\"}"));
        await(() -> (Boolean) ReflectionHelpers.getStaticField(AppActivity.class, "adInitSuccess"));
        return activity;
    }

    /** Runs the main looper until the condition holds (30 s at most). */
    public static void await(Supplier<Boolean> condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.get(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.get());
    }

    /** How many requests to the path the stand-in has served. */
    public static int served(StandInServer server, String path) {
        synchronized (server.requests) {
            return (int) server.requests.stream().filter(r -> r.contains(path)).count();
        }
    }
}
