package com.tapsdk.tapad;

/**
 * What a click on an ad's view is handed to: a splash's clicks go to its splash handler.
 */
public final class AdClickHandler {
    public final SplashAdClickHandler splashHandler;

    public AdClickHandler(SplashAdClickHandler splashHandler) {
        this.splashHandler = splashHandler;
    }
}
