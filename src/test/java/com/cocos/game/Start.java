package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.taptap.sdk.core.TapTapEvent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import server.AdRoutes;
import server.CsjRoutes;
import server.StandInServer;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.PrintStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The start: runs AppActivity under Robolectric and plays the engine's part. Each input line is a
 * bridge call "method argument" run on the game thread, or one of: wait SECONDS, click ID, back,
 * shot FILE.png. It prints return values, evaluated JS, toasts, analytics events and started
 * activities.
 */
public class Start {
    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(Console.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Saves a picture of the activity's window as a PNG file (needs the native graphics mode). */
    public static void shot(Activity activity, String file) throws java.io.IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Console {
        private final ArrayDeque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
        private int toasts;

        @Test
        public void run() throws Exception {
            // The SDKs' servers are the loopback stand-in unless -Dsdk.server names others.
            if (System.getProperty("sdk.server") == null) {
                StandInServer server = new StandInServer();
                AdRoutes.register(server);
                CsjRoutes.register(server);
                System.setProperty("sdk.server", server.start(0));
            }
            screens.push(Robolectric.buildActivity(AppActivity.class).setup());
            settle();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty()) continue;
                String[] parts = line.split(" ", 2);
                String arg = parts.length > 1 ? parts[1] : "";
                try {
                    switch (parts[0]) {
                        case "wait":
                            ShadowLooper.idleMainLooper((long) (Double.parseDouble(arg) * 1000), TimeUnit.MILLISECONDS);
                            break;
                        case "click":
                            View view = top().getWindow().getDecorView().findViewById(
                                    top().getResources().getIdentifier(arg, "id", top().getPackageName()));
                            if (view == null) System.out.println("no view " + arg);
                            else view.performClick();
                            break;
                        case "back":
                            top().onBackPressed();
                            break;
                        case "shot":
                            shot(top(), arg);
                            break;
                        default:
                            System.out.println("=> " + call(parts[0], arg));
                    }
                } catch (Exception e) {
                    System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
                }
                settle();
            }
        }

        private Activity top() {
            return screens.peek().get();
        }

        /** Calls the bridge method on the game thread, as the engine's JS bridge does. */
        private Object call(String name, String arg) throws Exception {
            Method method = null;
            for (Method m : AppActivity.class.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() <= 1
                        && (m.getParameterCount() == 0 || m.getParameterTypes()[0] == String.class)) {
                    method = m;
                }
            }
            if (method == null) throw new NoSuchMethodException(name);
            final Method target = method;
            target.setAccessible(true);
            Callable<Object> task = () -> target.getParameterCount() == 0
                    ? target.invoke(null) : target.invoke(null, arg);
            return CocosHelper.gameThread.submit(task).get(30, TimeUnit.SECONDS);
        }

        /** Runs the main looper until the app has been quiet for a while, printing what it did. */
        private void settle() throws Exception {
            for (int quiet = 0; quiet < 15; ) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                quiet = report() ? 0 : quiet + 1;
            }
        }

        private boolean report() {
            boolean any = false;
            for (String js; (js = CocosJavascriptJavaBridge.evaluated.poll()) != null; any = true) {
                System.out.println("js: " + js);
            }
            for (String event; (event = TapTapEvent.logged.poll()) != null; any = true) {
                System.out.println("event: " + event);
            }
            java.util.List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
            for (; toasts < shown.size(); toasts++, any = true) {
                System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
            }
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; any = true) {
                System.out.println("started: " + intent);
                ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
                if (info != null && info.activityInfo.packageName.equals(top().getPackageName())) {
                    try {
                        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
                        screens.push(Robolectric.buildActivity(type, intent).setup());
                    } catch (ClassNotFoundException e) {
                        System.out.println("no class " + info.activityInfo.name);
                    }
                }
            }
            while (screens.size() > 1 && top().isFinishing()) {
                screens.pop().pause().stop().destroy();
                System.out.println("closed a screen");
                any = true;
            }
            return any;
        }
    }
}
