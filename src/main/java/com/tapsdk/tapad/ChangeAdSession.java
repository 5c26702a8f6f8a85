package com.tapsdk.tapad;

/**
 * One "change ad" asked for on an ad page; its listener hears whether another ad was shown.
 */
public final class ChangeAdSession {
    public final Listener listener;

    public ChangeAdSession(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onSuccess();

        void onFailed();
    }
}
