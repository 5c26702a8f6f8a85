package com.tapsdk.tapad;

/**
 * Hears, on the main thread, the end of a TapAdManager task: its result or its failure.
 */
public interface TapAdManagerCallback extends TaskRunner.ResultCallback<ReportResult> {
}
