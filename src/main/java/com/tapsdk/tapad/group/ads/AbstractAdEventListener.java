/*
 * Turns ad lifecycle callbacks into two kinds of reports: an EventRecord built by
 * createEventRecord and sent through AdEventReporter2, and a parameter map built by buildAdParams
 * or buildDownloadParams and sent to AnalyticsTracker under a numeric event id. The bidding
 * callbacks (innerWin, innerLoss, mediaWin, mediaLoss) also record event 80 with the outcome and
 * pass the result back to the ad's own innerWin or innerLoss. innerWin does this only while
 * DirichletAdManager2 is not initialized, the media callbacks only while it is, and innerLoss
 * always. The class keeps no fields; all shared state is read from singletons and from the ad
 * itself. onClose destroys the ad after reporting, so it is the last callback that can still read
 * the ad.
 */
package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.tapsdk.tapad.AdBuilder;
import com.tapsdk.tapad.AdEventReporter2;
import com.tapsdk.tapad.AdEventType;
import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.AnalyticsTracker;
import com.tapsdk.tapad.EventRecord;
import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.config.DirichletAdManager2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base listener for a DirichletAd; the fill, win/loss and video page/init/loading callbacks are
 * final, so subclasses can override only the remaining callbacks and cannot change how bidding
 * results are reported.
 */
public abstract class AbstractAdEventListener<T extends DirichletAd<T, B>, B extends AdBuilder<T, B>> implements IDirichletAdListener<T, B> {

    @Override
    public final void onFill(DirichletAd<T, B> requestAd, AdRequest request) {
        // A null ad ends the call before anything is reported; request is not checked and is
        // dereferenced below, so callers must pass a non-null request.
        if (requestAd == null) {
            return;
        }
        AdEventReporter2 reporter = AdEventReporter2.getInstance();
        EventRecord.EventRecordBuilder builder = createEventRecord(requestAd);
        // Only the fill record copies the ad's extra info; the other records built here leave
        // extra unset or fill it with their own JSON.
        builder.extra = requestAd.getExtraInfo();
        builder.eventType = AdEventType.EventType_fill;
        reporter.reportWithRequest(request, builder.build());
        Map<String, Object> params = new HashMap<>();
        params.put("ad_request_id", request.requestId);
        params.put("ad_track_id", requestAd.trackId);
        // Fill analytics carry only the request and track ids, not the full set from
        // buildAdParams.
        AnalyticsTracker.getInstance().recordEvent(56, params);
    }

    @Override
    public final void innerWin(DirichletAd<T, B> adInfo) {
        AdEventReporter2 reporter = AdEventReporter2.getInstance();
        EventRecord.EventRecordBuilder builder = createEventRecord(adInfo);
        builder.eventType = AdEventType.EventType_win;
        reporter.report(builder.build());
        // Event 20 is recorded on every win, before the manager check below.
        Map<String, Object> params = buildAdParams(adInfo, 0, "", null, null);
        AnalyticsTracker.getInstance().recordEvent(20, params);
        if (!DirichletAdManager2.getInstance().initialized) {
            // A new map is built instead of reusing the one given to event 20, so adding is_win
            // does not change the map already passed to the tracker.
            params = buildAdParams(adInfo, 0, "", null, null);
            params.put("is_win", true);
            AnalyticsTracker.getInstance().recordEvent(80, params);
            // The ad receives its own current second price sp, not a price from the caller.
            adInfo.innerWin(adInfo.sp, adInfo.getBBB());
        }
    }

    @Override
    public final void innerLoss(DirichletAd<T, B> adInfo, String reason, AdNetworkType winBidder) {
        // Unlike innerWin, no EventRecord is sent for an inner loss; events 21 and 80 are both
        // recorded on every call.
        Map<String, Object> params = buildAdParams(adInfo, 0, "", null, null);
        AnalyticsTracker.getInstance().recordEvent(21, params);

        params = buildAdParams(adInfo, 0, "", null, null);
        params.put("is_win", false);
        params.put("loss_reason", reason);
        // A null winBidder is reported as an empty string, here and in the call to the ad below.
        params.put("win_bidder", winBidder != null ? winBidder.getName() : "");
        AnalyticsTracker.getInstance().recordEvent(80, params);
        // The ad is given its own first price fp and an empty reason; the reason argument reaches
        // only the analytics map.
        adInfo.innerLoss(adInfo.fp, "", winBidder != null ? winBidder.getName() : "");
    }

    @Override
    public final void mediaWin(DirichletAd<T, B> adInfo, long winPrice) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("ad_track_id", adInfo.trackId);
        params.put("second_price", winPrice);
        String extra = "";
        // For winPrice 120 this yields {"media_win":{"second_price":120}}; if building the JSON
        // throws, extra stays the empty string and the record is still sent.
        try {
            JSONObject extraJson = new JSONObject();
            JSONObject detailJson = new JSONObject();
            detailJson.put("second_price", winPrice);
            extraJson.put("media_win", detailJson);
            extra = extraJson.toString();
        } catch (Exception e) {
        }
        AdEventReporter2 reporter = AdEventReporter2.getInstance();
        EventRecord.EventRecordBuilder builder = createEventRecord(adInfo);
        builder.extra = extra;
        builder.eventType = AdEventType.EventType_media_win;
        reporter.report(builder.build());
        AnalyticsTracker.getInstance().recordEvent(58, params);
        // Only when the manager is initialized is event 80 recorded and winPrice forwarded to the
        // ad as its second price.
        if (DirichletAdManager2.getInstance().initialized) {
            HashMap<String, Object> bitParams = buildAdParams(adInfo, 0, "", null, null);
            bitParams.put("is_win", true);
            bitParams.put("second_price", winPrice);
            AnalyticsTracker.getInstance().recordEvent(80, bitParams);
            adInfo.innerWin(winPrice, adInfo.getBBB());
        }
    }

    @Override
    public final void mediaLoss(DirichletAd<T, B> adInfo, long winPrice, String loss_reason, String winBidder) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("ad_track_id", adInfo.trackId);
        params.put("win_price", winPrice);
        params.put("loss_reason", loss_reason);
        params.put("win_bidder", winBidder);
        String extra = "";
        // For winPrice 150 this yields
        // {"media_loss":{"win_price":150,"loss_reason":...,"winBidder":...}}; note the camel-case
        // key here versus win_bidder in the analytics maps. On an exception extra stays empty.
        try {
            JSONObject extraJson = new JSONObject();
            JSONObject detailJson = new JSONObject();
            detailJson.put("win_price", winPrice);
            detailJson.put("loss_reason", loss_reason);
            detailJson.put("winBidder", winBidder);
            extraJson.put("media_loss", detailJson);
            extra = extraJson.toString();
        } catch (Exception e) {

        }
        AdEventReporter2 reporter = AdEventReporter2.getInstance();
        EventRecord.EventRecordBuilder builder = createEventRecord(adInfo);
        builder.extra = extra;
        builder.eventType = AdEventType.EventType_media_loss;
        reporter.report(builder.build());
        AnalyticsTracker.getInstance().recordEvent(59, params);
        if (DirichletAdManager2.getInstance().initialized) {
            HashMap<String, Object> bitParams = buildAdParams(adInfo, 0, "", null, null);
            bitParams.put("is_win", false);
            // The winning price from the media side is logged as first_price and passed to the ad
            // as the price it lost to.
            bitParams.put("first_price", winPrice);
            bitParams.put("win_bidder", winBidder);
            bitParams.put("loss_reason", loss_reason);
            AnalyticsTracker.getInstance().recordEvent(80, bitParams);
            adInfo.innerLoss(winPrice, loss_reason, winBidder);
        }
    }

    @Override
    public void onAdTimeOver(DirichletAd<T, B> adInfo) {
        AnalyticsTracker.getInstance().recordEvent(42,
                buildAdParams(adInfo, 0, "", null, null));
    }

    /**
     * These four video callbacks are final and empty, so nothing is reported for them and
     * subclasses cannot hook them.
     */
    @Override
    public final void onVideoInit(DirichletAd<T, B> adInfo) {
    }

    @Override
    public final void onVideoPageOpen(DirichletAd<T, B> adInfo) {
    }

    @Override
    public final void onVideoPageClose(DirichletAd<T, B> adInfo) {
    }

    @Override
    public final void onVideoLoading(DirichletAd<T, B> adInfo) {
    }

    @Override
    public final void onVideoResume(DirichletAd<T, B> adInfo) {
        AnalyticsTracker.getInstance().recordEvent(29,
                buildAdParams(adInfo, 0, "", null, null));
    }

    @Override
    public final void codebitShow(DirichletAd<T, B> adInfo, Activity activity) {
        // The activity is used only to add its component class name to the parameters.
        AnalyticsTracker.getInstance().recordEvent(66,
                buildAdParams(adInfo, 0, "", activity, null));
    }

    @Override
    public final void spaceShow(DirichletAd<T, B> adInfo, Activity activity) {
        AnalyticsTracker.getInstance().recordEvent(65,
                buildAdParams(adInfo, 0, "", activity, null));
    }

    @Override
    public final void codebitGetView(DirichletAd<T, B> adInfo, View adView) {
        AnalyticsTracker.getInstance().recordEvent(68,
                buildAdParams(adInfo, 0, "", null, adView));
    }

    @Override
    public final void spaceGetView(DirichletAd<T, B> adInfo, View subContainer) {
        AnalyticsTracker.getInstance().recordEvent(67,
                buildAdParams(adInfo, 0, "", null, subContainer));
    }

    // 传递触摸点的参数
    @Override
    public void onClick(DirichletAd<T, B> adInfo, View view, MotionEvent motionEvent) {
        // 事件上报
        AdEventReporter2 reporter = AdEventReporter2.getInstance();
        EventRecord.EventRecordBuilder builder = createEventRecord(adInfo);
        builder.eventType = AdEventType.EventType_click;
        reporter.report(builder.build());

        // The view adds its measured size and the slot's express sizes; touch coordinates are
        // added only when a MotionEvent is given.
        Map<String, Object> params = buildAdParams(adInfo, 0, "", null, view);
        if (motionEvent != null) {
            params.put("click_up_x", motionEvent.getX());
            params.put("click_up_y", motionEvent.getY());
        }
        AnalyticsTracker.getInstance().recordEvent(25, params);
    }

    @Override
    public void onVideoStart(DirichletAd<T, B> adInfo) {
        AnalyticsTracker.getInstance().recordEvent(27,
                buildAdParams(adInfo, 0, "", null, null));
    }

    @Override
    public void onVideoPause(DirichletAd<T, B> adInfo) {
        AnalyticsTracker.getInstance().recordEvent(28,
                buildAdParams(adInfo, 0, "", null, null));
    }

    @Override
    public void onVideoComplete(DirichletAd<T, B> adInfo, long playTime) {
        Map<String, Object> params = buildAdParams(adInfo, 0, "", null, null);
        // The play time argument is stored under video_duration.
        params.put("video_duration", playTime);
        AnalyticsTracker.getInstance().recordEvent(30, params);
    }

    @Override
    public void onVideoError(DirichletAd<T, B> adInfo, int error, String msg) {
        AnalyticsTracker.getInstance().recordEvent(31,
                buildAdParams(adInfo, error, msg, null, null));
    }

    // 渲染成功的回调
    @Override
    public void onRenderSuccess(DirichletAd<T, B> adInfo, View adView, float width, float height) {
        // Width and height arguments are not reported; the sizes come from the view's measured
        // size instead.
        AnalyticsTracker.getInstance().recordEvent(23, buildAdParams(adInfo, 0, "", null, adView));
    }

    // 渲染失败的回调
    @Override
    public void onRenderFail(DirichletAd<T, B> adInfo, View adView, int errCode, String msg) {
        AnalyticsTracker.getInstance().recordEvent(24,
                buildAdParams(adInfo, errCode, msg, null, adView));
    }

    @Override
    public void onVideoPrepared(DirichletAd<T, B> adInfo) {
        AnalyticsTracker.getInstance().recordEvent(26,
                buildAdParams(adInfo, 0, "", null, null));
    }

    @Override
    public void onShow(DirichletAd<T, B> adInfo, View adView) {
        AdEventReporter2 reporter = AdEventReporter2.getInstance();
        EventRecord.EventRecordBuilder builder = createEventRecord(adInfo);
        builder.eventType = AdEventType.EventType_view;
        reporter.report(builder.build());
        // The view record is sent before analytics event 22.
        AnalyticsTracker.getInstance().recordEvent(22, buildAdParams(adInfo, 0, "", null, adView));
    }

    @Override
    public void onClose(DirichletAd<T, B> adInfo) {
        AdEventReporter2 reporter = AdEventReporter2.getInstance();
        EventRecord.EventRecordBuilder builder = createEventRecord(adInfo);
        builder.eventType = AdEventType.EventType_close;
        reporter.report(builder.build());
        AnalyticsTracker.getInstance().recordEvent(42,
                buildAdParams(adInfo, 0, "", null, null));
        // Destroy runs after both reports because createEventRecord and buildAdParams read fields
        // of the ad.
        adInfo.destroy();
    }

    @Override
    public void onSkip(DirichletAd<T, B> adInfo) {
        AnalyticsTracker.getInstance().recordEvent(41,
                buildAdParams(adInfo, 0, "", null, null));
    }

    /**
     * Builds the shared analytics map; adInfo and its config must be non-null, since the first
     * puts dereference them without checks.
     */
    public static HashMap buildAdParams(DirichletAd adInfo, int error, String msg, Activity activity, View view) {
        HashMap params = new HashMap();
        //必现参数
        params.put("ad_type", adInfo.getAdType().getName());
        params.put("ad_request_id", adInfo.requestId);
        params.put("ad_space_id", adInfo.config.getSpaceConfig().spaceId);
        params.put("ad_codebit_id", adInfo.config.getNetworkSpaceId());
        params.put("ad_network_type", adInfo.config.networkType.getValue());
        params.put("ad_track_id", adInfo.trackId);
        params.put("ad_origin_track_id", adInfo.getAdnTrackId());
        params.put("ad_space_type", adInfo.config.expectAdType.getName());
        params.put("bidding_type", adInfo.config.bidType.name());
        params.put("price", adInfo.getBp());
        params.put("first_price", adInfo.getFp());
        params.put("second_price", adInfo.getSp());

        // 错误信息
        if (error != 0) {
            params.put("error_code", error);
        }
        if (!TextUtils.isEmpty(msg) || error != 0) {
            params.put("error_msg", msg);
        }
        //Activity信息
        if (activity != null) {
            params.put("activity_name", activity.getComponentName().getClassName());
        }
        // 视图大小
        if (view != null) {
            // Measured sizes are 0 until the view has been through a measure pass.
            params.put("width", view.getMeasuredWidth());
            params.put("height", view.getMeasuredHeight());

            // 增加模板广告宽高
            params.put("express_view_width", adInfo.getAdSlot().expressViewAcceptedWidth);
            params.put("express_view_height", adInfo.getAdSlot().expressViewAcceptedHeight);
        }
        return params;
    }

    public static HashMap buildDownloadParams(DirichletAd adInfo, long fileSize, long totalBytes, long currBytes, String fileName, String apkName, int error, String msg) {
        // Download callbacks pass 0 for the byte counts they do not have, such as onDownloadStart
        // with total and current bytes 0.
        HashMap paramsMap = buildAdParams(adInfo, error, msg, null, null);
        paramsMap.put("apk_size", fileSize);
        // fileName is stored as download_app_name and apkName as download_file_name.
        paramsMap.put("download_app_name", fileName);
        paramsMap.put("download_total_bytes", totalBytes);
        paramsMap.put("download_total_curr_bytes", currBytes);
        paramsMap.put("download_file_name", apkName);
        return paramsMap;
    }

    /**
     * Copies the ad's identifiers, timing offsets and prices into a fresh builder; callers only
     * set eventType and sometimes extra before build().
     */
    public static EventRecord.EventRecordBuilder createEventRecord(DirichletAd ad) {
        EventRecord.EventRecordBuilder builder = new EventRecord.EventRecordBuilder();
        builder.trackId = ad.trackId;
        builder.spaceKey = ad.config.getSpaceConfig().tag;
        builder.requestOffset = ad.requestOffset;
        builder.winOffset = ad.winOffset;
        // The timestamp is wall-clock time taken when the builder is created, not when the ad
        // event happened.
        builder.timestamp = System.currentTimeMillis();
        builder.mediaId = DirichletAdManager2.getInstance().mediaId;
        builder.spaceId = ad.config.getSpaceConfig().spaceId;
        builder.networkSpaceId = ad.config.getNetworkSpaceId();
        builder.fillTime = ad.fillTime;
        builder.networkType = ad.config != null ? ad.config.networkType : AdNetworkType.UNKOWN;
        builder.bbb = ad.getBBB();
        builder.price = ad.getBp();
        builder.startRequestTime = ad.startRequestTime;
        // The bid type's value is narrowed to int for the level field.
        builder.level = (int) ad.config.bidType.value;
        builder.adnTrackId = ad.getAdnTrackId();
        builder.minaId = ad.getAdSlot().minaId;
        return builder;
    }

    @Override
    public void onDownloadStart(DirichletAd<T, B> adInfo, long fileSize, String fileName, String apkName) {
        AnalyticsTracker.getInstance().recordEvent(36, buildDownloadParams(adInfo, fileSize, 0, 0, fileName, apkName, 0, ""));
    }

    /**
     * Neither progress overload reports anything, so download progress produces no analytics
     * events.
     */
    @Override
    public void onDownloadProgress(DirichletAd<T, B> adInfo, long totalBytes, long currBytes, int progress, String fileName) {
    }

    @Override
    public void onDownloadProgress(DirichletAd<T, B> adInfo, long fileSize, long totalBytes, long currBytes, String fileName, String apkName) {
    }

    @Override
    public void onInstalled(DirichletAd<T, B> adInfo, long fileSize, String fileName, String apkName) {
        AnalyticsTracker.getInstance().recordEvent(39, buildDownloadParams(adInfo, fileSize, 0, 0, fileName, apkName, 0, ""));
    }

    @Override
    public void onRewardVerify(DirichletAd<T, B> adInfo, boolean rewardVerify, int amount, String rewardName, int error, String msg) {
        HashMap<String, Object> params = buildAdParams(adInfo, error, msg, null, null);
        params.put("reward_amount", amount);
        params.put("reward_name", rewardName);
        params.put("reward_verify", rewardVerify);
        AnalyticsTracker.getInstance().recordEvent(51, params);
    }

    @Override
    public void onDestroy(DirichletAd<T, B> adInfo) {
        AnalyticsTracker.getInstance().recordEvent(43, buildAdParams(adInfo, 0, "", null, null));
    }

    @Override
    public void onDownloadPause(DirichletAd<T, B> adInfo, long fileSize, long totalBytes, long currBytes, String fileName, String apkName) {
        AnalyticsTracker.getInstance().recordEvent(38, buildDownloadParams(adInfo, fileSize, totalBytes, currBytes, fileName, apkName, 0, ""));
    }

    @Override
    public void onDownloadComplete(DirichletAd<T, B> adInfo, long fileSize, long totalBytes, String fileName, String apkName) {
        AnalyticsTracker.getInstance().recordEvent(37, buildDownloadParams(adInfo, fileSize, totalBytes, 0, fileName, apkName, 0, ""));
    }

    @Override
    public void onDownloadError(DirichletAd<T, B> adInfo, long fileSize, long totalBytes, long currBytes, String fileName, String apkName, int errorCode, String errorMsg) {
        // The error code and message flow into error_code and error_msg through buildAdParams'
        // rules.
        AnalyticsTracker.getInstance().recordEvent(40, buildDownloadParams(adInfo, fileSize, totalBytes, currBytes, fileName, apkName, errorCode, errorMsg));
    }
}
