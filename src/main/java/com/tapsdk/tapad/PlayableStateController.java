/*
 * Reacts to download-task callbacks by updating the progress button and progress bar of a
 * landscape playable activity. Each callback works on whichever of the two views is non-null and,
 * in most callbacks, currently visible, and applies the same setState, updateProgress and refresh
 * steps to both. The button's refresh takes a flag that the bar's does not. Progress is passed as
 * a fraction of 1, or as 0 or -1 depending on the task's numeric state. onPlay also hands a play
 * command for the held ad to the task.
 */
package com.tapsdk.tapad;

import android.view.View;

import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.stub.activity.Stub_Playable_Landscape_Activity;

/**
 * Playable 状态控制
 */
public final class PlayableStateController implements DownloadTask.PlayableStateListener {

    /**
     * Every callback dereferences the activity without a null check, so it must be non-null for
     * the controller's whole life.
     */
    public final Stub_Playable_Landscape_Activity activity;
    public final AdInfo adInfo;

    public PlayableStateController(Stub_Playable_Landscape_Activity activity, AdInfo adInfo) {
        this.activity = activity;
        this.adInfo = adInfo;
    }

    @Override
    public void onPlay() {
        // The visibility check skips hidden views, so an indicator that is not on screen keeps its
        // old state.
        if (activity.progressButton != null && activity.progressButton.getVisibility() == View.VISIBLE) {
            activity.progressButton.setState(View.VISIBLE);
            // Shows the indicator at full progress (1.0) before the play command is handed to the
            // task below.
            activity.progressButton.updateProgress(1.0f, View.GONE, true);
            activity.progressButton.refresh(false);
        }

        if (activity.progressBar != null && activity.progressBar.getVisibility() == View.VISIBLE) {
            activity.progressBar.setState(View.VISIBLE);
            activity.progressBar.updateProgress(1.0f, View.GONE, true);
            activity.progressBar.refresh();
        }
        // Runs after both views are updated and requires downloadTask to be set, since it is used
        // here without the null test that onProgressChanged makes.
        activity.downloadTask.execute(new DownloadTask.PlayableCommand(adInfo));
    }

    @Override
    public void onPlayStateChanged() {
        // Unlike the other callbacks, this updates a view even when it is not visible, and it
        // calls no refresh.
        if (activity.progressButton != null) {
            // State 1 maps to progress 0 and every other state to -1; for example, state 3 gives
            // -1.
            if (activity.downloadTask.getState() == 1) {
                activity.progressButton.updateProgress(0f, View.VISIBLE, false);
            } else {
                activity.progressButton.updateProgress(-1f, View.VISIBLE, false);
            }
        }

        if (activity.progressBar != null) {
            if (activity.downloadTask.getState() == 1) {
                activity.progressBar.updateProgress(0f, View.VISIBLE, false);
            } else {
                activity.progressBar.updateProgress(-1f, View.VISIBLE, false);
            }
        }
    }

    @Override
    public void onPause() {
        // Only redraws the views; no state or progress changes on pause, and onResume does the
        // same.
        if (activity.progressButton != null && activity.progressButton.getVisibility() == View.VISIBLE) {
            activity.progressButton.refresh(false);
        }

        if (activity.progressBar != null && activity.progressBar.getVisibility() == View.VISIBLE) {
            activity.progressBar.refresh();
        }
    }

    @Override
    public void onHide() {
        if (activity.progressButton != null && activity.progressButton.getVisibility() == View.VISIBLE) {
            activity.progressButton.setState(View.VISIBLE);
            // Resets progress to 0 with GONE and false, where onPlay sets 1.0 with true.
            activity.progressButton.updateProgress(0f, View.GONE, false);
            activity.progressButton.refresh(false);
        }

        if (activity.progressBar != null && activity.progressBar.getVisibility() == View.VISIBLE) {
            activity.progressBar.setState(View.VISIBLE);
            activity.progressBar.updateProgress(0f, View.GONE, false);
            activity.progressBar.refresh();
        }
    }

    @Override
    public void onProgressChanged(int progress) {
        // State 3 is the only one that passes true as the third updateProgress argument here; a
        // null task gives false.
        boolean playable = (activity.downloadTask != null && activity.downloadTask.getState() == 3);
        if (activity.progressButton != null && activity.progressButton.getVisibility() == View.VISIBLE) {
            // Converts a percent to a fraction: progress 45 becomes 0.45f. Multiplying by 1.0f
            // first avoids integer division, which would turn 45/100 into 0.
            activity.progressButton.updateProgress(progress * 1.0f / 100, View.VISIBLE, playable);
            activity.progressButton.refresh(false);
        }

        if (activity.progressBar != null && activity.progressBar.getVisibility() == View.VISIBLE) {
            activity.progressBar.updateProgress(progress * 1.0f / 100, View.VISIBLE, playable);
            activity.progressBar.refresh();
        }
    }

    @Override
    public void onFinish() {
        if (activity.progressButton != null && activity.progressButton.getVisibility() == View.VISIBLE) {
            // The button gets GONE while the bar gets INVISIBLE, and this is the only place the
            // button's refresh flag is true.
            activity.progressButton.setState(View.GONE);
            if (activity.downloadTask.getState() == 1) {
                activity.progressButton.updateProgress(0f, View.VISIBLE, false);
            } else {
                activity.progressButton.updateProgress(-1f, View.VISIBLE, false);
            }
            activity.progressButton.refresh(true);
        }

        if (activity.progressBar != null && activity.progressBar.getVisibility() == View.VISIBLE) {
            activity.progressBar.setState(View.INVISIBLE);
            if (activity.downloadTask.getState() == 1) {
                activity.progressBar.updateProgress(0f, View.VISIBLE, false);
            } else {
                activity.progressBar.updateProgress(-1f, View.VISIBLE, false);
            }
            activity.progressBar.refresh();
        }
    }

    @Override
    public void onResume() {
        if (activity.progressButton != null && activity.progressButton.getVisibility() == View.VISIBLE) {
            activity.progressButton.refresh(false);
        }

        if (activity.progressBar != null && activity.progressBar.getVisibility() == View.VISIBLE) {
            activity.progressBar.refresh();
        }
    }

    @Override
    public void onRestart() {
        if (activity.progressButton != null && activity.progressButton.getVisibility() == View.VISIBLE) {
            activity.progressButton.setState(View.VISIBLE);
            // Sets -1 progress with true, where onHide sets 0 with false.
            activity.progressButton.updateProgress(-1f, View.VISIBLE, true);
            activity.progressButton.refresh(false);
        }

        if (activity.progressBar != null && activity.progressBar.getVisibility() == View.VISIBLE) {
            activity.progressBar.setState(View.VISIBLE);
            activity.progressBar.updateProgress(-1f, View.VISIBLE, true);
            activity.progressBar.refresh();
        }
    }

    @Override
    public void onProgress() {
        // Reads progress from the task itself rather than from a parameter; a missing task counts
        // as 0, so the views show 0.0.
        int progress = activity.downloadTask != null ? activity.downloadTask.getProgress() : 0;
        if (activity.progressButton != null && activity.progressButton.getVisibility() == View.VISIBLE) {
            activity.progressButton.updateProgress(progress * 1.0f / 100, View.VISIBLE, true);
            activity.progressButton.refresh(false);
        }

        if (activity.progressBar != null && activity.progressBar.getVisibility() == View.VISIBLE) {
            activity.progressBar.updateProgress(progress * 1.0f / 100, View.VISIBLE, true);
            activity.progressBar.refresh();
        }
    }
}
