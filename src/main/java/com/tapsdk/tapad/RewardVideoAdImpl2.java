/*
 * Wraps a loaded reward-video ad. Showing it checks a show policy, builds the show intent, and
 * registers a callback in a shared registry keyed by the callback's hash code. That key, the ad
 * info and the request are then passed to the started activity. The callback turns each playback,
 * click, close, show, reward and completion event into tracking calls, then forwards it to the
 * interaction listener. It reads the listener afresh each time, so a listener set or cleared later
 * takes effect. dispose clears the listener and removes the registered callback; bidding results
 * and validity come from the ad info.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.MaterialInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * TapSDK RewardVideo 对象
 */
public final class RewardVideoAdImpl2 implements TapRewardVideoAd {

    /**
     * Used both to report bidding results and to load a replacement ad when the user changes ad.
     */
    public final AdDispatcher adLoader;
    public final AdInfo adInfo;
    public final AdRequest adRequest;

    /**
     * 互动回调
     */
    public TapRewardVideoAd.RewardAdInteractionListener interactionListener;

    /**
     * CallbackCache ID
     */
    public int cacheId;

    public RewardVideoAdImpl2(final AdRequest request, final AdDispatcher adLoader, final AdInfo adInfo) {
        this.adLoader = adLoader;
        this.adInfo = adInfo;
        this.adRequest = request;
        // Integer.MIN_VALUE means no callback is registered; dispose and showRewardVideoAd both
        // test against it.
        this.cacheId = Integer.MIN_VALUE;
    }

    /**
     * 设置互动回调接口
     *
     * @param interactionListener 互动回调
     */
    @Override
    public void setRewardAdInteractionListener(TapRewardVideoAd.RewardAdInteractionListener interactionListener) {
        // Callbacks read this field when each event fires, not at show time, so replacing or
        // clearing it affects an ad already on screen.
        this.interactionListener = interactionListener;
    }

    @Override
    public void dispose() {
        this.interactionListener = null;

        // Removes only the last registered callback, because each show overwrites cacheId with its
        // new callback's key.
        if (this.cacheId != Integer.MIN_VALUE) {
            AdCallbackRegistry.callbacks.remove(cacheId);
        }
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        return adInfo.mediaExtraInfoMap;
    }

    @Override
    public long getPrice() {
        return adInfo.bidPrice;
    }

    @Override
    public void showRewardVideoAd(final Activity activity) {
        // 检查广告展示策略
        if (!AdPolicyChecker.canShow(TapAdType.RewardedAd, this.adInfo.trackId)) {
            // When the policy refuses, nothing is registered or started and cacheId is left
            // unchanged.
            return;
        }

        final Intent intent = AdDispatcher.buildShowIntent(activity, this.adInfo);

        AdCallbackRegistry.AdCallback callback = new AdCallbackRegistry.AdCallback() {
            public volatile TapRewardVideoAd ad;
            // Counts change-ad requests made during this show; each new request carries the
            // running count, so the first change sends 1.
            public volatile int changeAdTimes = 0;
            // When the page was shown (until then, when it was asked for): view_duration counts from it.
            public volatile long showTime = System.currentTimeMillis();

            @Override
            public void setAd(TapRewardVideoAd rewardVideoAd) {
                ad = rewardVideoAd;
            }

            @Override
            public void onSkip() {
                // Like every event here, this tracks first and then notifies the listener;
                // played_duration is fixed at 0.
                TrackEventBuilder eventBuilder = new TrackEventBuilder().withRequestId(adRequest.requestId)
                        .withTrackId(adInfo.trackId);
                eventBuilder.params.put("skip_time", System.currentTimeMillis());
                eventBuilder.params.put("played_duration", 0);
                HashMap<String, Object> params = eventBuilder.build();
                AdEventTracker.getInstance().trackStandardEvent("125ba1c3", params);
                TapRewardVideoAd.RewardAdInteractionListener listener = interactionListener;
                if (listener != null) {
                    listener.onSkippedVideo(ad);
                }
            }

            @Override
            public void onVideoError() {
                TrackEventBuilder eventBuilder = new TrackEventBuilder().withRequestId(adRequest.requestId)
                        .withTrackId(adInfo.trackId);
                // Sends a fixed code of -1 and a fixed message, since this callback receives no
                // error details.
                eventBuilder.params.put("error_code", -1);
                eventBuilder.params.put("error_message", "Video playback error");
                HashMap<String, Object> params = eventBuilder.build();
                AdEventTracker.getInstance().trackStandardEvent("96d750ac", params);
                TapRewardVideoAd.RewardAdInteractionListener listener = interactionListener;
                if (listener != null) {
                    listener.onVideoError(ad);
                }
            }

            @Override
            public void onChangeAd(final ChangeAdSession session) {
                Objects.toString(adRequest);
                changeAdTimes++;
                // The replacement copies the original's space, extra, reward, user, query and
                // accepted-size settings, and is marked as a change-ad request.
                AdRequest.Builder builder = new AdRequest.Builder().withSpaceId(adRequest.spaceId)
                        .withExtra1(adRequest.extra1).withRewardName(adRequest.rewardName)
                        .withRewardAmount(adRequest.rewardAmount).withUserId(adRequest.userId)
                        .withQuery(adRequest.query);
                AdRequest newRequest = builder.withExpressViewAcceptedSize(adRequest.expressViewAcceptedWidth,
                        adRequest.expressViewAcceptedHeight).withFromChangeAd(true)
                        .withChangeAdTimes(changeAdTimes).build();
                newRequest.toString();
                adLoader.loadRewardVideoAd(newRequest, new TapAdNative.RewardVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        // On failure, the session listener (if any) hears onFailed, and the loader
                        // reports a loss with lose_reason 2 and the error message.
                        ChangeAdSession.Listener sessionListener = session.listener;
                        if (sessionListener != null) {
                            sessionListener.onFailed();
                        }
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("lose_reason", 2);
                        adLoader.sendLossNotification(message, map);
                    }

                    @Override
                    public void onRewardVideoAdLoad(TapRewardVideoAd rewardVideoAd) {
                        // Shows the new ad in the same activity before the session listener hears
                        // onSuccess; that show registers its own callback and overwrites the new
                        // ad's cacheId.
                        rewardVideoAd.showRewardVideoAd(activity);
                        ChangeAdSession.Listener sessionListener = session.listener;
                        if (sessionListener != null) {
                            sessionListener.onSuccess();
                        }
                    }

                    @Override
                    public void onRewardVideoCached(TapRewardVideoAd rewardVideoAd) {
                    }
                }, this);
            }

            @Override
            public void onClick(ClickEvent event) {
                AdRequest request = adRequest;
                AdInfo info = adInfo;
                // Clicks are tracked only when the ad has track-back data; the listener is
                // notified either way.
                if (info.trackBackData != null) {
                    if (event == null) {
                        // A missing event is replaced by one with source type 3 and playable type
                        // video_area.
                        ClickEvent.Builder eventBuilder = new ClickEvent.Builder(3);
                        eventBuilder.playableType = "video_area";
                        event = new ClickEvent(eventBuilder);
                    }
                    MaterialInfo materialInfo = info.materialInfo;
                    // 素材类型 5 按插屏广告上报
                    boolean interstitial = materialInfo != null && materialInfo.materialType == 5;
                    TapAdType adType = interstitial ? TapAdType.InterstitialAd : TapAdType.RewardedAd;
                    HashMap<String, Object> map = new HashMap<>();

                    // An explicit click area wins. Otherwise source 0 gives button and 1 gives
                    // hot_zone; interstitials map 3 to drawer_area and the rest to unknown_area,
                    // while reward ads map 2 to shake_trigger and the rest to content_area. For
                    // example, source 2 gives shake_trigger on a reward ad but unknown_area on an
                    // interstitial.
                    String clickArea;
                    if (!TextUtils.isEmpty(event.clickArea)) {
                        clickArea = event.clickArea;
                    } else {
                        clickArea = "button";
                        int sourceType = event.sourceType;
                        if (interstitial) {
                            if (sourceType != 0) {
                                if (sourceType != 1) {
                                    clickArea = sourceType != 3 ? "unknown_area" : "drawer_area";
                                } else {
                                    clickArea = "hot_zone";
                                }
                            }
                        } else {
                            if (sourceType != 0) {
                                if (sourceType != 1) {
                                    clickArea = sourceType != 2 ? "content_area" : "shake_trigger";
                                } else {
                                    clickArea = "hot_zone";
                                }
                            }
                        }
                    }
                    map.put("click_area", clickArea);

                    // Follows the same pattern: source 0 gives navigate (interstitial) or
                    // interaction (reward), and 1 gives hot_area. An interstitial's 3 gives
                    // drawer_content and a reward ad's 2 gives shake; anything else gives unknown
                    // or ad_content.
                    String clickType;
                    if (!TextUtils.isEmpty(event.clickType)) {
                        clickType = event.clickType;
                    } else if (interstitial) {
                        int sourceType = event.sourceType;
                        if (sourceType == 0) {
                            clickType = "navigate";
                        } else if (sourceType != 1) {
                            clickType = sourceType != 3 ? "unknown" : "drawer_content";
                        } else {
                            clickType = "hot_area";
                        }
                    } else {
                        int sourceType = event.sourceType;
                        if (sourceType == 0) {
                            clickType = "interaction";
                        } else if (sourceType != 1) {
                            clickType = sourceType != 2 ? "ad_content" : "shake";
                        } else {
                            clickType = "hot_area";
                        }
                    }
                    map.put("click_type", clickType);
                    map.put("source_type", event.sourceType);
                    // playable_type is sent only for interstitial clicks.
                    if (interstitial && !TextUtils.isEmpty(event.playableType)) {
                        map.put("playable_type", event.playableType);
                    }
                    // Extras go in last, so they overwrite click_area, click_type or source_type
                    // if they hold keys of the same name.
                    if (!event.extras.isEmpty()) {
                        map.putAll(event.extras);
                    }
                    AdEventTracker.getInstance().trackStandardUserClick(request.requestId, info.trackId, adType, map);
                }
                TapRewardVideoAd.RewardAdInteractionListener listener = interactionListener;
                if (listener != null) {
                    listener.onAdClick(ad);
                }
            }

            @Override
            public void onClose(CloseEvent closeEvent) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("view_duration", System.currentTimeMillis() - showTime);
                // A null close event adds no extras and falls back to reason user_manual and
                // trigger close_button. Extras are added after view_duration, so they can replace
                // it.
                if (closeEvent != null) {
                    map.putAll(closeEvent.extras);
                }
                String reason = closeEvent != null ? closeEvent.reason : "user_manual";
                String trigger = closeEvent != null ? closeEvent.trigger : "close_button";
                AdEventTracker tracker = AdEventTracker.getInstance();
                MaterialInfo materialInfo = adInfo.materialInfo;
                // Material type 5 is tracked as an interstitial, as in onClick.
                tracker.trackStandardUserClose(adRequest.requestId, adInfo.trackId,
                        materialInfo != null && materialInfo.materialType == 5 ? TapAdType.InterstitialAd : TapAdType.RewardedAd,
                        trigger, reason, map);
                TapRewardVideoAd.RewardAdInteractionListener listener = interactionListener;
                if (listener != null) {
                    listener.onAdClose(ad);
                }
            }

            @Override
            public void onShow(ShowEvent showEvent) {
                // Restarts the clock so a later onClose measures view_duration from the actual
                // show.
                showTime = System.currentTimeMillis();
                HashMap<String, Object> showParams = new HashMap<>();
                showParams.putAll(showEvent.showExtras);
                AdEventTracker tracker = AdEventTracker.getInstance();
                AdInfo info = adInfo;
                // An ad type set on the event wins; otherwise material type 5 gives interstitial,
                // and anything else, including missing ad info, gives rewarded.
                TapAdType adType = showEvent.adType;
                if (adType == null) {
                    if (info != null) {
                        MaterialInfo materialInfo = info.materialInfo;
                        if (materialInfo != null && materialInfo.materialType == 5) {
                            adType = TapAdType.InterstitialAd;
                        } else {
                            adType = TapAdType.RewardedAd;
                        }
                    } else {
                        adType = TapAdType.RewardedAd;
                    }
                }
                tracker.trackStandardAdShown(adType, info, showParams);

                TrackEventBuilder eventBuilder = new TrackEventBuilder().withRequestId(adRequest.requestId)
                        .withTrackId(adInfo.trackId);
                // video_duration is incentiveTime times 1000 (30 gives 30000), while
                // incentive_time is sent unscaled.
                eventBuilder.params.put("video_duration", adInfo.incentiveTime * 1000);
                eventBuilder.params.put("incentive_time", adInfo.incentiveTime);
                HashMap<String, Object> eventParams = eventBuilder.build();
                AdEventTracker.getInstance().trackStandardEvent("74667fb5", eventParams);

                // Shows are tracked in order: ad shown, the standard event, then the origin
                // exposure, all before the listener hears onAdShow.
                HashMap<String, Object> impressionParams = new HashMap<>();
                impressionParams.putAll(showEvent.impressionExtras);
                AdEventTracker.getInstance().trackStandardExposureOrigin(adRequest.requestId, adInfo.trackId, impressionParams);
                TapRewardVideoAd.RewardAdInteractionListener listener = interactionListener;
                if (listener != null) {
                    listener.onAdShow(ad);
                }
            }

            @Override
            public void onValidShow(ValidShowEvent event) {
                int showType = event.showType;
                long showDuration = event.showDuration;
                HashMap<String, Object> map = new HashMap<>();
                // visibility_pixels is fixed at 0, but event extras copied on top can replace it.
                map.put("visibility_pixels", 0);
                HashMap<String, Object> params = new HashMap<>(map);
                params.putAll(event.extras);
                AdEventTracker.getInstance().trackStandardExposureValid(adRequest.requestId, adInfo.trackId, showType, showDuration, params);
                TapRewardVideoAd.RewardAdInteractionListener listener = interactionListener;
                if (listener != null) {
                    listener.onAdValidShow(ad);
                }
            }

            @Override
            public void onRewardVerify(int rewardAmount, String rewardName) {
                TrackEventBuilder eventBuilder = new TrackEventBuilder().withRequestId(adRequest.requestId)
                        .withTrackId(adInfo.trackId);
                eventBuilder.params.put("reward_amount", rewardAmount);
                eventBuilder.params.put("reward_name", rewardName);
                // Verification is always reported as passed with code 0, and the listener is told
                // the same.
                eventBuilder.params.put("verification_code", 0);
                HashMap<String, Object> params = eventBuilder.build();
                AdEventTracker.getInstance().trackStandardEvent("5b64249d", params);
                TapRewardVideoAd.RewardAdInteractionListener listener = interactionListener;
                if (listener != null) {
                    listener.onRewardVerify(ad, true, rewardAmount, rewardName, 0, "");
                }
            }

            @Override
            public void onVideoComplete() {
                TrackEventBuilder eventBuilder = new TrackEventBuilder().withRequestId(adRequest.requestId)
                        .withTrackId(adInfo.trackId);
                // The same times-1000 scaling as video_duration in onShow; is_finished is always
                // true here.
                eventBuilder.params.put("duration", adInfo.incentiveTime * 1000);
                eventBuilder.params.put("is_finished", Boolean.TRUE);
                HashMap<String, Object> params = eventBuilder.build();
                AdEventTracker.getInstance().trackStandardEvent("8d40cabd", params);
                TapRewardVideoAd.RewardAdInteractionListener listener = interactionListener;
                if (listener != null) {
                    listener.onVideoComplete(ad);
                }
            }
        };
        // The callback keeps this ad so every listener call can pass it back.
        callback.setAd(this);

        final Bundle bundle = new Bundle();

        // The hash code is the registry key, and MIN_VALUE is reserved to mean none. A callback
        // that hashes to it is not registered, and no c_id goes into the bundle.
        if (callback.hashCode() != Integer.MIN_VALUE) {
            this.cacheId = callback.hashCode();
            AdCallbackRegistry.callbacks.put(this.cacheId, callback);
            bundle.putInt("c_id", this.cacheId);
        }

        // The ad info and the request travel as parcelables alongside the optional c_id.
        bundle.putParcelable("data", this.adInfo);
        bundle.putParcelable("request", this.adRequest);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public boolean isValid() {
        // expireTime is multiplied by 1000 before comparing with TimeProvider.now(): expireTime
        // 1700 gives deadline 1700000. The ad is valid only strictly before the deadline.
        final long deadline = adInfo.expireTime * 1000L;
        return deadline > TimeProvider.now();
    }

    @Override
    public void sendLossNotification(Map<String, Object> extraInfo) {
        // Both notifications report the ad as rewarded whatever its material type, and differ only
        // in the win flag.
        adLoader.reportBiddingResult(TapAdType.RewardedAd, false, adInfo, extraInfo);
    }

    @Override
    public void sendWinNotification(Map<String, Object> extraInfo) {
        adLoader.reportBiddingResult(TapAdType.RewardedAd, true, adInfo, extraInfo);
    }
}
