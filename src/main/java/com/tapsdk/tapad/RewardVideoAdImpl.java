/*
 * Rewarded-video ad handle given to the app. It exposes the price, extra info and expiry of one
 * AdInfo and forwards win or loss bidding results to AdDispatcher. It shows the ad by starting the
 * screen built by AdDispatcher.buildShowIntent. showRewardVideoAd links the callback to this ad
 * and sends its id in the intent under "c_id"; dispose later removes the registry entry with that
 * id.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.Map;

/**
 * 激励视频广告
 */
public final class RewardVideoAdImpl implements TapRewardVideoAd {

    public final AdDispatcher adDispatcher;
    public final AdCallbackRegistry.AdCallback callback;
    public final AdInfo adInfo;
    public final AdRequest request;
    /**
     * Integer.MIN_VALUE marks that no id has been assigned yet, so dispose does nothing before the
     * ad is shown.
     */
    public int registryId;
    public TapRewardVideoAd.RewardAdInteractionListener listener;

    public RewardVideoAdImpl(AdRequest request, AdDispatcher adDispatcher, AdCallbackRegistry.AdCallback callback, AdInfo adInfo) {
        this.adDispatcher = adDispatcher;
        this.adInfo = adInfo;
        this.callback = callback;
        this.request = request;
        this.registryId = Integer.MIN_VALUE;
    }

    /**
     * 释放资源
     */
    @Override
    public final void dispose() {
        // 从注册表中移除
        if (registryId != Integer.MIN_VALUE) {
            AdCallbackRegistry.callbacks.remove(Integer.valueOf(registryId));
        }
    }

    /**
     * 获取媒体扩展信息
     */
    @Override
    public final Map<String, Object> getMediaExtraInfo() {
        return adInfo.mediaExtraInfoMap;
    }

    /**
     * 获取价格
     */
    @Override
    public final long getPrice() {
        return adInfo.bidPrice;
    }

    /**
     * 是否有效
     */
    @Override
    public final boolean isValid() {
        // expireTime is in seconds and is scaled to milliseconds before the comparison with
        // TimeProvider.now(); for example, 1700000000 becomes 1700000000000.
        return adInfo.expireTime * 1000L > TimeProvider.now();
    }

    /**
     * 发送竞价失败通知
     * @param ext 扩展信息
     */
    @Override
    public final void sendLossNotification(Map<String, Object> ext) {
        adDispatcher.reportBiddingResult(TapAdType.RewardedAd, false, adInfo, ext);
    }

    /**
     * 发送竞价成功通知
     * @param ext 扩展信息
     */
    @Override
    public final void sendWinNotification(Map<String, Object> ext) {
        adDispatcher.reportBiddingResult(TapAdType.RewardedAd, true, adInfo, ext);
    }

    /**
     * 设置激励视频广告监听器
     * @param listener 激励视频广告监听器
     */
    @Override
    public final void setRewardAdInteractionListener(TapRewardVideoAd.RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * 展示激励视频广告
     * @param activity Activity
     */
    @Override
    public final void showRewardVideoAd(Activity activity) {
        // Nothing happens when AdPolicyChecker refuses this ad type and track id.
        if (!AdPolicyChecker.canShow(TapAdType.RewardedAd, adInfo.trackId)) return;
        Intent intent = AdDispatcher.buildShowIntent(activity, adInfo);
        // 注册
        callback.setAd(this);
        Bundle bundle = new Bundle();

        // Integer.MIN_VALUE 表示未注册
        if (callback.hashCode() != Integer.MIN_VALUE) {
            // The callback's hashCode serves as the registry id, except when it equals the
            // unregistered sentinel, in which case no id is sent.
            registryId = callback.hashCode();
            bundle.putInt("c_id", registryId);
        }

        // The ad and the request travel as Parcelables so the shown screen can rebuild them.
        bundle.putParcelable("data", adInfo);
        bundle.putParcelable("request", request);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
