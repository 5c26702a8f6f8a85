/*
 * Shows an ad's landing page. show puts the url, the ad and the download task's key into the
 * arguments, and onCreate reads them back, so they come from the arguments and not from the
 * caller's objects. onViewCreated wires the close button, the WebViewListener and downloads, loads
 * the page and reports the open. onDestroyView reports the close with the time spent on the page
 * and destroys the web view. Only the task's key is kept, and the task is looked up again at
 * download time.
 */
package com.tapsdk.tapad.internal.ui.views.web;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tapsdk.tapad.AdEventTracker;
import com.tapsdk.tapad.AdNavigator;
import com.tapsdk.tapad.DownloadTask;
import com.tapsdk.tapad.HttpUtil;
import com.tapsdk.tapad.R;
import com.tapsdk.tapad.SafeDialogFragment;
import com.tapsdk.tapad.WebViewListener;
import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * An ad's landing page over the current screen: a title bar with the page's address and a close
 * button, and the page. A page that fails to load opens in the browser instead (WebViewListener);
 * an APK the page links to downloads through the ad's task when it has one.
 */
public final class WebDialogFragment extends SafeDialogFragment {
    public static final String TAG = "tapad_web";

    public String url;
    public AdInfo adInfo;
    public String taskKey;
    public ADWebView webView;
    public long openedAt;

    public static WebDialogFragment show(Activity activity, AdInfo adInfo, String url, @Nullable DownloadTask task) {
        WebDialogFragment fragment = new WebDialogFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putParcelable("ad", adInfo);
        args.putString("task", task != null ? task.key : null);
        fragment.setArguments(args);
        // commitAllowingStateLoss lets the add go through after the activity has saved its state
        // instead of throwing.
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets a full-screen light theme with no title.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        url = getArguments().getString("url");
        adInfo = getArguments().getParcelable("ad");
        taskKey = getArguments().getString("task");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tapad_web_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.tapad_web_title)).setText(url);
        view.findViewById(R.id.tapad_web_close).setOnClickListener(v -> dismissAllowingStateLoss());
        webView = view.findViewById(R.id.tapad_web_view);
        webView.setListener(new WebViewListener(getActivity(), url, this));
        webView.setDownloadListener((address, userAgent, disposition, mimeType, length) -> {
            // The result is null when show got no task or no task with this key exists any more,
            // and then the address opens outside the app.
            DownloadTask task = DownloadTask.byKey(taskKey);
            if (task != null) {
                task.dispatch(new DownloadTask.DownloadCommand(adInfo));
            } else {
                try {
                    AdNavigator.open(getActivity(), address);
                } catch (Exception e) {
                    TapADLogger.e("no browser for " + address, e);
                }
            }
        });
        webView.loadUrl(HttpUtil.buildUrl(url, null));
        // onDestroyView subtracts this, so a page opened at 1000 ms and closed at 6000 ms reports
        // 5000 ms.
        openedAt = System.currentTimeMillis();
        AdEventTracker.getInstance().trackLandingPageOpen(requestId(), adInfo.trackId, url);
    }

    @Override
    public void onDestroyView() {
        AdEventTracker.getInstance().trackLandingPageClose(System.currentTimeMillis() - openedAt, requestId(), adInfo.trackId, url);
        if (webView != null) {
            // The field is cleared after destroy so the web view is destroyed only once.
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    private String requestId() {
        // Gives null when the ad has no trackBackData, and the open and close events are sent with
        // that null.
        return adInfo.trackBackData != null ? adInfo.trackBackData.reqId : null;
    }
}
