package com.tapsdk.tapad.group;

/**
 * How a network adapter's init answers the mediation: once, from any thread.
 */
public interface IAdIpc$IInitListener {
    void onInitSuccess();

    void onInitFail(int code, String message);
}
