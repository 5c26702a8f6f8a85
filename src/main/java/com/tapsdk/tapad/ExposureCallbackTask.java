package com.tapsdk.tapad;

/**
 * Tells an exposure handler's callback that its view was validly exposed.
 */
public final class ExposureCallbackTask implements Runnable {
    public final ExposureHandler handler;

    public ExposureCallbackTask(ExposureHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.callback.onExposureCheck();
    }
}
