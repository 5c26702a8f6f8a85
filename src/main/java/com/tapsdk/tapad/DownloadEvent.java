package com.tapsdk.tapad;

import java.io.File;

/**
 * One step of an APK download, as ApkDownload reports it through DownloadCallbacks. Each type's
 * ordinal is its code (StatusCodeMapper.toCode): STARTED 0, PROGRESS 1, PAUSED 2, RESUMED 3,
 * INTERRUPTED 4 (a retry), COMPLETED 5, FAILED 6, CANCELED 7.
 */
public final class DownloadEvent {
    public enum Type {
        STARTED, PROGRESS, PAUSED, RESUMED, INTERRUPTED, COMPLETED, FAILED, CANCELED
    }

    public final Type type;
    /** Percent downloaded, 0..100. */
    public int progress;
    public long downloaded;
    public long total;
    /** Bytes per second since the previous progress event. */
    public double speed;
    /** The finished APK (COMPLETED only). */
    public File completed;
    public int errorCode;
    public String errorMessage;

    public DownloadEvent(Type type) {
        this.type = type;
    }
}
