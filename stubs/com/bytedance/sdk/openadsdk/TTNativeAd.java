// Stand-in for the CSJ (Pangle) ad SDK's native ad: the media's views are registered for its show
// and clicks, which the ad reports to the CSJ server.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface TTNativeAd extends TTClientBidding {
    String getTitle();

    String getDescription();

    String getButtonText();

    TTImage getIcon();

    long getAppSize();

    void setActivityForDownloadApp(Activity activity);

    void setDownloadListener(TTAppDownloadListener listener);

    /** Null until a download of the advertised app has started. */
    DownloadStatusController getDownloadStatusController();

    /** Shown once the container is on screen; clicks on the click and creative views count. */
    void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, AdInteractionListener listener);

    void destroy();

    /** The advertised app's compliance data; null for an ad that downloads no app. */
    ComplianceInfo getComplianceInfo();

    interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
