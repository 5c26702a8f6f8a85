package com.tapsdk.tapad;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Who hears of each download: listeners per download key (AdKeys.keyOf). Events reach them on the
 * main thread, in the order they were registered.
 */
public final class DownloadCallbacks {
    private static final DownloadCallbacks instance = new DownloadCallbacks();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Key -> its listeners; edited under this object's lock. */
    public final Map<String, List<Listener>> listeners = new ConcurrentHashMap<>();

    public interface Listener {
        void onEvent(DownloadEvent event);
    }

    public static DownloadCallbacks getInstance() {
        return instance;
    }

    public synchronized void register(String key, Listener listener) {
        List<Listener> list = listeners.get(key);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(key, list);
        }
        list.add(listener);
    }

    public void dispatch(final String key, final DownloadEvent event) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> dispatch(key, event));
            return;
        }
        List<Listener> list = listeners.get(key);
        if (list == null) return;
        for (Listener listener : list) {
            listener.onEvent(event);
        }
    }
}
