package com.tapsdk.tapad.group;

import android.content.Context;

/**
 * Entry point of the mediation SDK.
 */
public final class DirichletSdk {

    public interface InitListener {
        void onInitSuccess();

        void onInitFail(int code, String message);
    }

    public static void init(Context context, DirichletAdConfig config, InitListener listener) {
    }
}
