/*
 * Handles the result of loading a rewarded video ad. On success it wraps the ad info, request,
 * dispatcher and callback in a RewardVideoAdImpl and hands it to the listener. On error it passes
 * the exception, the space id and the RewardedAd type to AdLoadErrorHandler.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.AdInfo;

public final class RewardVideoLoadCallback implements TaskRunner.ResultCallback<AdInfo> {
    public final TapAdNative.RewardVideoAdListener listener;
    public final AdRequest request;
    public final AdDispatcher dispatcher;
    public final AdCallbackRegistry.AdCallback callback;

    public RewardVideoLoadCallback(
            AdRequest request,
            TapAdNative.RewardVideoAdListener listener,
            AdDispatcher dispatcher,
            AdCallbackRegistry.AdCallback callback) {
        this.listener = listener;
        this.request = request;
        this.dispatcher = dispatcher;
        this.callback = callback;
    }

    @Override
    public void onSuccess(AdInfo adInfo) {
        // With no listener, the loaded ad is discarded and no object is created.
        if (listener != null) {
            RewardVideoAdImpl rewardVideoAd = new RewardVideoAdImpl(request, dispatcher, callback, adInfo);
            // The load and cached callbacks both fire at once with the same object, load first.
            listener.onRewardVideoAdLoad(rewardVideoAd);
            listener.onRewardVideoCached(rewardVideoAd);
        }
    }

    @Override
    public void onError(Exception e) {
        AdLoadErrorHandler.dispatch(e, listener, request.spaceId, TapAdType.RewardedAd);
    }

}
