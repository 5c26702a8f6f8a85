package com.tapsdk.tapad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * Finds an Activity to start things from: the one a context wraps, else the app's resumed one
 * (known once init has registered for the app's activity callbacks).
 */
public final class ActivityProvider {
    private static volatile WeakReference<Activity> top = new WeakReference<>(null);
    private static volatile boolean registered;

    public static synchronized void init(Application application) {
        if (registered) return;
        registered = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                top = new WeakReference<>(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (top.get() == activity) top = new WeakReference<>(null);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    @Nullable
    public static Activity fromContext(Context context) {
        for (Context c = context; c != null; c = c instanceof ContextWrapper ? ((ContextWrapper) c).getBaseContext() : null) {
            if (c instanceof Activity) return (Activity) c;
        }
        return null;
    }

    /** The last resumed Activity that is not finishing; null when there is none. */
    @Nullable
    public static Activity topActivity() {
        Activity activity = top.get();
        return activity != null && !activity.isFinishing() ? activity : null;
    }

    /** The Activity the context wraps, else the resumed one, else the context itself. */
    public static Context getContext(Context context) {
        Activity activity = fromContext(context);
        if (activity == null) activity = topActivity();
        return activity != null ? activity : context;
    }
}
