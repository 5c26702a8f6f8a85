/*
 * Handles page load failures in the ad web view: it opens the ad through AdNavigator with the
 * stored source, then dismisses the web dialog. The ready, page-started and page-finished
 * callbacks do nothing.
 */
package com.tapsdk.tapad;

import android.app.Activity;

import com.tapsdk.tapad.internal.ui.views.web.ADWebView;
import com.tapsdk.tapad.internal.ui.views.web.WebDialogFragment;

import java.util.Collections;

public final class WebViewListener implements ADWebView.Listener {
    public final WebDialogFragment dialogFragment;
    public final Activity activity;
    public final String source;

    public WebViewListener(Activity activity, String source, WebDialogFragment dialogFragment) {
        this.activity = activity;
        this.source = source;
        this.dialogFragment = dialogFragment;
    }

    @Override
    public final void onReady() {
    }

    @Override
    public final void onPageStarted(String url) {
    }

    @Override
    public final void onLoadError(String url) {
        // If opening throws, the dismissal is skipped and the dialog stays up. Any throwable from
        // either step is reported with FAIL_TO_SHOW_ERROR_VIEW and an empty map.
        try {
            AdNavigator.open(activity, source);
            dialogFragment.dismissAllowingStateLoss();
        } catch (Throwable throwable) {
            ErrorReporter.report(ErrorCode.FAIL_TO_SHOW_ERROR_VIEW, throwable, Collections.EMPTY_MAP);
        }
    }

    @Override
    public final void onPageFinished(String url) {
    }
}
