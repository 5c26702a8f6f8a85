/*
 * Wraps one loaded express feed ad for the media. getExpressAdView inflates and binds the
 * ExpressAdView lazily, in the Activity held weakly since construction. The listener from
 * setExpressInteractionListener is copied onto that view whenever both exist, whichever is set
 * first. dispose releases the view and drops both references, so a later getExpressAdView builds a
 * fresh view if the Activity still lives. Win and loss notices go to the bidding reporter, tagged
 * as an express feed ad.
 */
package com.tapsdk.tapad.feed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.tapsdk.tapad.TapAdType;
import com.tapsdk.tapad.BannerAdImpl;
import com.tapsdk.tapad.ButtonHelper;
import com.tapsdk.tapad.DownloadTask;
import com.tapsdk.tapad.R;
import com.tapsdk.tapad.TapExpressFeedAd;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * The TapAd core's express feed ad: its view is built in the load's Activity on first use (with
 * the app ad's download task there) and kept until dispose.
 */
public final class ExpressFeedAdImpl implements TapExpressFeedAd {
    public final AdInfo adInfo;
    public final WeakReference<Activity> activityRef;
    public final BannerAdImpl.BiddingResultReporter biddingReporter;
    public ExpressInteractionListener interactionListener;
    public ExpressAdView adView;

    public ExpressFeedAdImpl(Activity activity, AdInfo adInfo, BannerAdImpl.BiddingResultReporter biddingReporter) {
        this.activityRef = new WeakReference<>(activity);
        this.adInfo = adInfo;
        this.biddingReporter = biddingReporter;
    }

    /** Null once the Activity is gone. */
    @Override
    public View getExpressAdView() {
        Activity activity = activityRef.get();
        if (adView == null && activity != null) {
            // A download task is obtained only when ButtonHelper judges the ad an app download;
            // with null, the view's button shows the ad's btnName instead of download progress.
            DownloadTask task = new ButtonHelper(activity, null, adInfo).isAppDownload()
                    ? DownloadTask.obtain(activity, adInfo, TapAdType.ExpressFeedAd) : null;
            adView = (ExpressAdView) LayoutInflater.from(activity).inflate(R.layout.tapad_express_feed_ad, null, false);
            adView.bind(activity, adInfo, task);
        }
        if (adView != null) {
            // Reassigned on every call so that a listener set before the view existed still
            // reaches it.
            adView.listener = interactionListener;
        }
        return adView;
    }

    @Override
    public void setExpressInteractionListener(ExpressInteractionListener listener) {
        interactionListener = listener;
        if (adView != null) {
            adView.listener = listener;
        }
    }

    @Override
    public long getPrice() {
        // The AdInfo's bidPrice is returned as it is, with no conversion.
        return adInfo.bidPrice;
    }

    @Override
    public void dispose() {
        if (adView != null) {
            adView.release();
            // Cleared after release so the detached view can no longer call back into the media's
            // listener.
            adView.listener = null;
            adView = null;
        }
        interactionListener = null;
    }

    @Override
    public void sendWinNotification(Map<String, Object> winInfo) {
        biddingReporter.reportBiddingResult(TapAdType.ExpressFeedAd, true, adInfo, winInfo);
    }

    @Override
    public void sendLossNotification(Map<String, Object> lossInfo) {
        biddingReporter.reportBiddingResult(TapAdType.ExpressFeedAd, false, adInfo, lossInfo);
    }
}
