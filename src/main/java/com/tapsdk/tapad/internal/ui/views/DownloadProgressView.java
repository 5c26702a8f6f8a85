package com.tapsdk.tapad.internal.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tapsdk.tapad.ButtonHelper;
import com.tapsdk.tapad.DownloadTask;
import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * The playable page's download button and progress bar, as its PlayableStateController drives
 * them: a level background (tapad_bg_progress_button) filled as far as the download has come and,
 * for the button (the one given a task), the ad button's label for the task (ButtonHelper).
 */
public final class DownloadProgressView extends TextView {
    /** The download the button is labelled for, and its ad; none for the bar. */
    public DownloadTask task;
    public AdInfo adInfo;
    /** The download's progress, 0..1. */
    public float progress;
    /** Whether the fill shows the progress (VISIBLE); else the view is filled whole. */
    public int fillVisibility = VISIBLE;

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Makes the view the button labelled for the task. */
    public void bind(DownloadTask task, AdInfo adInfo) {
        this.task = task;
        this.adInfo = adInfo;
    }

    public void setState(int fillVisibility) {
        this.fillVisibility = fillVisibility;
    }

    /**
     * A new progress (a negative one keeps the last) and the view's visibility. playable: the app
     * is ready to install; the label, from the task, says so.
     */
    public void updateProgress(float progress, int visibility, boolean playable) {
        if (progress >= 0) {
            this.progress = progress;
        }
        setVisibility(visibility);
        refresh();
    }

    /** Redraws the button (finished: the download is done; the label, from the task, says so). */
    public void refresh(boolean finished) {
        refresh();
    }

    /** Redraws the fill and the label; a button whose download has not begun is filled whole. */
    public void refresh() {
        boolean whole = fillVisibility != VISIBLE || (task != null && progress == 0);
        getBackground().setLevel(whole ? 10000 : (int) (progress * 10000));
        if (task != null) {
            setText(new ButtonHelper(getContext(), task, adInfo).getButtonText());
        }
    }
}
