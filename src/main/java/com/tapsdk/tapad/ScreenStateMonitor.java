/*
 * Relays the system's screen-on and screen-off broadcasts to one listener. Receiving starts as
 * soon as the object is constructed and lasts until unregister is called.
 */
package com.tapsdk.tapad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the screen goes on or off, until unregistered.
 */
public final class ScreenStateMonitor extends BroadcastReceiver {
    public final Context context;
    public final Listener listener;

    public interface Listener {
        void onScreenOn();

        void onScreenOff();
    }

    public ScreenStateMonitor(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registering in the constructor means each instance must be unregistered, or the context
        // keeps delivering to it.
        context.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only these two actions reach the listener; any other intent is ignored.
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            listener.onScreenOn();
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            listener.onScreenOff();
        }
    }

    public void unregister() {
        try {
            // A second call throws IllegalArgumentException, which is swallowed, so unregistering
            // twice does nothing.
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException ignored) {
        }
    }
}
