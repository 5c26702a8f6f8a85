package com.tapsdk.tapad;

/**
 * The download of the app an ad advertises, as its views see it: the state the ad's page is in,
 * the download's status (1-based: 1 not started) and its progress in percent.
 */
public final class DownloadTask {
    public volatile int state = 0;
    public volatile int status = 1;
    public volatile int progress = 0;

    public int getState() {
        return state;
    }

    public int getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }
}
