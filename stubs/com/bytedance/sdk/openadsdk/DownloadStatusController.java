// Stand-in for the CSJ (Pangle) ad SDK's control of an app download in progress.
package com.bytedance.sdk.openadsdk;

public interface DownloadStatusController {
    /** Pauses a running download, resumes a paused one. */
    void changeDownloadStatus();
}
