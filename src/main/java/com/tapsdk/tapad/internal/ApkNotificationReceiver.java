package com.tapsdk.tapad.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Receives the actions of the SDK's download notifications (install or launch, pause, resume,
 * delete), sent as <package>.<action>. The download code registers a handler per action.
 */
public final class ApkNotificationReceiver extends BroadcastReceiver {
    public interface ActionHandler {
        void onAction(Context context, Intent intent);
    }

    /** Action name (without the package prefix) -> its handler. */
    public static final Map<String, ActionHandler> handlers = new ConcurrentHashMap<>();

    public final int pid;

    public ApkNotificationReceiver(int pid) {
        this.pid = pid;
    }

    public static String buildAction(Context context, String action) {
        return context.getPackageName() + "." + action;
    }

    /** Actions without a handler are ignored. */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String prefix = context.getPackageName() + ".";
        if (action == null || !action.startsWith(prefix)) return;
        ActionHandler handler = handlers.get(action.substring(prefix.length()));
        if (handler != null) {
            handler.onAction(context, intent);
        }
    }
}
