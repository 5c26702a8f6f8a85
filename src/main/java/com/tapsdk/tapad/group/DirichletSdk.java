package com.tapsdk.tapad.group;

import android.content.Context;

import com.tapsdk.tapad.group.config.DirichletAdManager2;

/**
 * Entry point of the mediation SDK.
 */
public final class DirichletSdk {

    public interface InitListener {
        void onInitSuccess();

        void onInitFail(int code, String message);
    }

    /**
     * Hands on to DirichletAdManager2, which runs the mediation init; the listener is called once
     * the network adapters and the register handshake have answered, on a background thread.
     */
    public static void init(Context context, DirichletAdConfig config, InitListener listener) {
        DirichletAdManager2.getInstance().init(context, config, listener);
    }
}
