/*
 * main runs the Console class through JUnit so that Robolectric sets up the Android environment,
 * then exits with 0 or 1 by the result. Console.run points the SDKs at a loopback server unless
 * sdk.server is already set, and sets up AppActivity. It then reads input until it ends. After
 * each line, settle steps the main looper and prints what changed through watch, report and
 * screen, until nothing has changed for fifteen checks in a row. Activities the app starts in its
 * own package are pushed onto screens and popped once they finish. SystemInstaller, called from
 * each report, answers the install sessions the app commits.
 */
package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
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
import org.robolectric.shadows.ShadowDialog;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The start: runs AppActivity under Robolectric and plays the engine's part. Each input line is a
 * bridge call "method argument" run on the game thread, or one of: wait SECONDS, click ID, back,
 * shot FILE.png, install ok|fail [STATUS]. It prints return values, evaluated JS, toasts, analytics
 * events, started activities, dialogs, web pages, notifications and the clicked view's text as it
 * changes; it plays the system's installer for the install sessions the app commits.
 */
public class Start {
    public static void main(String[] args) throws Exception {
        // Standard output is reopened as UTF-8 with autoflush, so non-ASCII text such as toasts
        // prints intact and each line appears as soon as it is written.
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        // Set before JUnit starts the runner, so Robolectric sees it when it loads the Android
        // jars.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Console has a single test, and it returns only when standard input ends, so the whole
        // session runs inside this call.
        Result result = new JUnitCore().run(Console.class);
        // JUnitCore.run prints nothing itself, so each failure's stack trace is printed here.
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Saves a picture of the activity's window as a PNG file (needs the native graphics mode). */
    public static void shot(Activity activity, String file) throws java.io.IOException {
        // The decor view is the root of the activity's window, so the picture covers the whole
        // window.
        shot(activity.getWindow().getDecorView(), file);
    }

    static void shot(View root, String file) throws java.io.IOException {
        // The bitmap takes the view's laid-out size. A view with zero width or height makes
        // createBitmap throw IllegalArgumentException, which the console prints as an error.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }

    /**
     * NATIVE graphics mode makes Canvas draw real pixels, which shot needs for a picture that
     * isn't blank.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Console {
        /**
         * Stack of running activities. The top is the one commands act on, and the bottom one,
         * AppActivity, is never popped.
         */
        private final ArrayDeque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
        /**
         * Number of toasts already printed; it is also the index of the next toast to print in the
         * application's list of shown toasts.
         */
        private int toasts;
        /** How the next committed install sessions end: PackageInstaller.STATUS_SUCCESS or a failure status. */
        private int installStatus = PackageInstaller.STATUS_SUCCESS;
        /**
         * Ids of install sessions already answered, so a session seen again in a later round is
         * answered only once.
         */
        private final Set<Integer> answeredSessions = new HashSet<>();
        /**
         * The last clicked view when it is a TextView, else null. watchedText holds the text last
         * printed for it.
         */
        private TextView watched;
        private String watchedText;
        /**
         * The last dialog printed, so the same dialog showing across rounds prints once.
         */
        private Dialog shownDialog;
        /**
         * Last printed value per key. A WebView maps to its URL, and "notification <title>" maps
         * to that notification's line; a repeated value prints nothing.
         */
        private final Map<Object, String> shown = new HashMap<>();

        @Test
        public void run() throws Exception {
            // The SDKs' servers are the loopback stand-in unless -Dsdk.server names others.
            if (System.getProperty("sdk.server") == null) {
                // Both route sets are registered before the start, and the address start returns
                // becomes sdk.server. LeaderboardApi.url then uses it in place of its hosts.
                StandInServer server = new StandInServer();
                AdRoutes.register(server);
                CsjRoutes.register(server);
                System.setProperty("sdk.server", server.start(0));
            }
            // the user lets the game install apps
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
            // the package manager makes its one installer on first use: here, not in a race of the app's thread with the console's
            RuntimeEnvironment.getApplication().getPackageManager().getPackageInstaller();
            // The app's activity goes on the bottom of screens, and settle prints what its start
            // produced before any input is read.
            screens.push(Robolectric.buildActivity(AppActivity.class).setup());
            settle();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty()) continue;
                // Only the first space splits. "shot a b.png" gives command shot with argument "a
                // b.png", and a bare word gets an empty argument.
                String[] parts = line.split(" ", 2);
                String arg = parts.length > 1 ? parts[1] : "";
                try {
                    switch (parts[0]) {
                        case "wait":
                            // "wait 1.5" advances the main looper's clock by 1500 ms, running the
                            // tasks that come due in that time.
                            ShadowLooper.idleMainLooper((long) (Double.parseDouble(arg) * 1000), TimeUnit.MILLISECONDS);
                            break;
                        case "click":
                            // The id name is looked up among the top activity's package resources,
                            // and an unknown name gives 0 from getIdentifier. Views are searched
                            // in the top window, so a dialog over the activity is searched first.
                            View view = topView().findViewById(
                                    top().getResources().getIdentifier(arg, "id", top().getPackageName()));
                            if (view == null) System.out.println("no view " + arg);
                            else {
                                // Only a TextView is watched, and clicking any other view stops
                                // watching the previous one.
                                watched = view instanceof TextView ? (TextView) view : null;
                                watchedText = watched == null ? null : watched.getText().toString();
                                // Clicking runs its listener now; what the click posts runs in the
                                // settle after this line.
                                view.performClick();
                            }
                            break;
                        case "install":
                            String[] how = arg.split(" ");
                            // "install ok" gives success, "install fail 5" gives status 5, and
                            // "install fail" or a bare "install" gives STATUS_FAILURE. A
                            // non-number status throws NumberFormatException, which is printed,
                            // and the status stays as it was.
                            installStatus = how[0].equals("ok") ? PackageInstaller.STATUS_SUCCESS
                                    : how.length > 1 ? Integer.parseInt(how[1]) : PackageInstaller.STATUS_FAILURE;
                            System.out.println("installs end with status " + installStatus);
                            break;
                        case "back":
                            // Back goes to the top activity, not to a dialog showing over it.
                            top().onBackPressed();
                            break;
                        case "shot":
                            shot(topView(), arg);
                            break;
                        default:
                            // Any other word is taken as a bridge method name, and its return
                            // value is printed, null included.
                            System.out.println("=> " + call(parts[0], arg));
                    }
                } catch (Exception e) {
                    // Calls on the game thread come back wrapped in an ExecutionException, so the
                    // cause is printed when there is one.
                    System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
                }
                // Settling after every line, errors included, makes each command's output appear
                // before the next line is read.
                settle();
            }
        }

        private Activity top() {
            // screens is never empty: the bottom activity is never popped.
            return screens.peek().get();
        }

        /** The top window: the last dialog showing over the top activity, else the activity's. */
        private View topView() {
            // Dialogs are checked newest first, so the last one shown over the top activity wins.
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (int i = dialogs.size() - 1; i >= 0; i--) {
                // A dialog's context may wrap its activity, for example in a ContextThemeWrapper.
                // Wrappers are unwound until an Activity or a context that is not a wrapper is
                // reached.
                Context owner = dialogs.get(i).getContext();
                while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
                // Only a showing dialog owned by the top activity counts; dialogs of screens below
                // it are ignored.
                if (dialogs.get(i).isShowing() && owner == top()) return dialogs.get(i).getWindow().getDecorView();
            }
            return top().getWindow().getDecorView();
        }

        /** Calls the bridge method on the game thread, as the engine's JS bridge does. */
        private Object call(String name, String arg) throws Exception {
            Method method = null;
            // The last declared method with this name and either no parameters or one String
            // parameter is chosen, and other overloads are skipped.
            for (Method m : AppActivity.class.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() <= 1
                        && (m.getParameterCount() == 0 || m.getParameterTypes()[0] == String.class)) {
                    method = m;
                }
            }
            if (method == null) throw new NoSuchMethodException(name);
            final Method target = method;
            // setAccessible lets non-public bridge methods be called too. invoke gets a null
            // receiver, so only static methods can be called this way.
            target.setAccessible(true);
            Callable<Object> task = () -> target.getParameterCount() == 0
                    ? target.invoke(null) : target.invoke(null, arg);
            // The call runs on the game thread, and get waits at most 30 seconds. A longer call
            // ends in a TimeoutException, printed as an error, while the task keeps running.
            return CocosHelper.gameThread.submit(task).get(30, TimeUnit.SECONDS);
        }

        /** Runs the main looper until the app has been quiet for a while, printing what it did. */
        private void settle() throws Exception {
            // A quiet round is 100 ms with nothing printed. Fifteen in a row, about 1.5 seconds of
            // silence, end settle, and any output resets the count to zero.
            for (int quiet = 0; quiet < 15; ) {
                // The sleep gives the game thread and network threads time to post work before the
                // looper is checked.
                Thread.sleep(100);
                boolean any = false;
                // one task at a time, so each text the clicked view shows is seen
                while (!shadowOf(Looper.getMainLooper()).isIdle()) {
                    // Tasks run one at a time, with a check after each one.
                    shadowOf(Looper.getMainLooper()).runOneTask();
                    any |= watch();
                }
                any |= report();
                // quiet counts consecutive rounds that printed nothing.
                quiet = any ? 0 : quiet + 1;
            }
        }

        /** What changed in the clicked view's text and in the status bar's notifications. */
        private boolean watch() {
            boolean any = false;
            // Only a change from the last printed text prints, so a text that is set again to the
            // same value prints nothing.
            if (watched != null && !watched.getText().toString().equals(watchedText)) {
                watchedText = watched.getText().toString();
                System.out.println("view " + top().getResources().getResourceEntryName(watched.getId()) + ": " + watchedText);
                any = true;
            }
            return any;
        }

        /** What the screen shows that is new: a dialog, a web page. */
        private boolean screen() {
            boolean any = false;
            // Only the latest dialog is checked, so a dialog that is shown and replaced within one
            // round is never printed.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog != shownDialog) {
                shownDialog = dialog;
                System.out.println("dialog: " + dialog.getClass().getSimpleName());
                any = true;
            }
            // Breadth-first walk of the top window. views serves as both the result list and the
            // queue, growing as each group's children are appended; a WebView's children are not
            // walked.
            List<View> views = new ArrayList<>();
            views.add(topView());
            for (int i = 0; i < views.size(); i++) {
                View v = views.get(i);
                if (v instanceof WebView) {
                    String url = shadowOf((WebView) v).getLastLoadedUrl();
                    // Map.put returns the previous URL for this WebView, so a page prints only
                    // when its URL differs from the one last printed.
                    if (url != null && !url.equals(shown.put(v, url))) {
                        System.out.println("page: " + url);
                        any = true;
                    }
                } else if (v instanceof ViewGroup) {
                    for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) views.add(((ViewGroup) v).getChildAt(c));
                }
            }
            NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            for (Notification n : shadowOf(notifications).getAllNotifications()) {
                String line = n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
                // Keyed by title, so a notification prints again when its text changes under the
                // same title.
                if (!line.equals(shown.put("notification " + n.extras.getCharSequence(Notification.EXTRA_TITLE), line))) {
                    System.out.println("notification: " + line);
                    any = true;
                }
            }
            return any;
        }

        private boolean report() {
            boolean any = false;
            // The loop's update clause sets any once for each script printed.
            for (String js; (js = CocosJavascriptJavaBridge.evaluated.poll()) != null; any = true) {
                System.out.println("js: " + js);
            }
            for (String event; (event = TapTapEvent.logged.poll()) != null; any = true) {
                System.out.println("event: " + event);
            }
            // The shown-toasts list only grows, so the toasts counter makes each new toast print
            // exactly once.
            java.util.List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
            for (; toasts < shown.size(); toasts++, any = true) {
                // The toast's text is read from its shadow's text field by reflection.
                System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
            }
            // getNextStartedActivity removes each intent it returns, so each started activity
            // prints once.
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; any = true) {
                System.out.println("started: " + intent);
                ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
                // Only an intent that resolves to an activity in the app's own package is run.
                // That activity is built with the intent, set up and pushed, becoming the top;
                // other intents are only printed.
                if (info != null && info.activityInfo.packageName.equals(top().getPackageName())) {
                    try {
                        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
                        screens.push(Robolectric.buildActivity(type, intent).setup());
                    } catch (ClassNotFoundException e) {
                        System.out.println("no class " + info.activityInfo.name);
                    }
                }
            }
            // The install status set by the last install command decides how newly committed
            // sessions end.
            for (String line : SystemInstaller.answer(RuntimeEnvironment.getApplication(), installStatus, answeredSessions)) {
                System.out.println(line);
                any = true;
            }
            // screen and watch run after the rest of the report, so they see what a newly pushed
            // activity shows.
            any |= screen();
            any |= watch();
            // Finishing activities on top are taken through pause, stop and destroy and popped,
            // one at a time. The bottom one stays even when it finishes.
            while (screens.size() > 1 && top().isFinishing()) {
                screens.pop().pause().stop().destroy();
                System.out.println("closed a screen");
                any = true;
            }
            return any;
        }
    }

    /**
     * Android's part in an install: each install session the app has committed is answered once,
     * as the system would, through the session's status receiver. On success the package is then
     * installed, with a launcher activity (<package>.MainActivity).
     */
    public static final class SystemInstaller {
        /**
         * Returns the lines to print: one when a session is committed and one for its outcome. The
         * receiver's response happens through sendIntent.
         */
        public static List<String> answer(Application app, int status, Set<Integer> answered) {
            List<String> lines = new ArrayList<>();
            PackageInstaller installer = app.getPackageManager().getPackageInstaller();
            // The shadow's session map is read by reflection. The loop walks a copy, so work the
            // receiver triggers cannot change the map being walked.
            Map<Integer, PackageInstaller.Session> sessions = ReflectionHelpers.getField(shadowOf(installer), "sessions");
            for (Map.Entry<Integer, PackageInstaller.Session> session : new HashMap<>(sessions).entrySet()) {
                int id = session.getKey();
                IntentSender receiver = ReflectionHelpers.getField(Shadow.extract(session.getValue()), "statusReceiver");
                // A session with no status receiver is skipped and not marked, so it is answered
                // in a later round once it has one. answered.add is false for a session already
                // answered.
                if (receiver == null || !answered.add(id)) continue;
                String pkg = installer.getSessionInfo(id).getAppPackageName();
                lines.add("install: session " + id + " committed (" + pkg + ")");
                Intent result = new Intent().putExtra(PackageInstaller.EXTRA_SESSION_ID, id).putExtra(PackageInstaller.EXTRA_STATUS, status);
                if (status == PackageInstaller.STATUS_SUCCESS) {
                    // On success the package is added with a MainActivity that has a MAIN and
                    // LAUNCHER filter, so a later lookup of the package's launcher activity finds
                    // it.
                    PackageInfo info = new PackageInfo();
                    info.packageName = pkg;
                    info.versionName = "1.0";
                    info.applicationInfo = new ApplicationInfo();
                    info.applicationInfo.packageName = pkg;
                    shadowOf(app.getPackageManager()).installPackage(info);
                    ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
                    shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
                    IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
                    launcher.addCategory(Intent.CATEGORY_LAUNCHER);
                    shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
                    result.putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, pkg).putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "INSTALL_SUCCEEDED");
                } else {
                    // A failure result carries only the status and a failure message, with no
                    // package name.
                    result.putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "INSTALL_FAILED_INVALID_APK");
                }
                try {
                    // The result goes to the app's own receiver, as the system's would. On a
                    // SendIntentException the session stays marked as answered, and no outcome
                    // line is added.
                    receiver.sendIntent(app, 0, result, null, null);
                } catch (IntentSender.SendIntentException e) {
                    lines.add("install: session " + id + " has no receiver");
                    continue;
                }
                // The outcome line shows the status number for a failure, for example "failure 1"
                // for STATUS_FAILURE.
                lines.add("install: session " + id + " -> " + (status == PackageInstaller.STATUS_SUCCESS ? "success" : "failure " + status));
            }
            return lines;
        }
    }
}
