package com.tapsdk.tapad;

/**
 * A command to an ad's DownloadTask (see DownloadTask.dispatch).
 */
public abstract class TaskEvent {
}
