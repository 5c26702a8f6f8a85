package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tapsdk.tapad.feed.ExpressFeedAdImpl;
import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.MaterialInfo;
import com.tapsdk.tapad.stub.activity.Stub_Interstitial_Activity;
import com.tapsdk.tapad.stub.activity.Stub_Playable_Landscape_Activity;
import com.tapsdk.tapad.stub.activity.Stub_Playable_Portrait_Activity;
import com.tapsdk.tapad.stub.activity.Stub_Standard_Landscape_Activity;
import com.tapsdk.tapad.stub.activity.Stub_Standard_Portrait_Activity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The TapAd core's loader: bids for an ad (or takes one preloaded for the space), fetches its
 * video, and hands it to the listener on the main thread; it also reports the mediation's bidding
 * results for its ads. It keeps the context it was made for (weakly: a banner is built in that
 * Activity) and uses the application context for everything else.
 */
public final class AdDispatcher implements TapAdNative, BannerAdImpl.BiddingResultReporter {
    public final Context context;
    public final WeakReference<Context> contextRef;
    public final TapAdConfig config;

    public AdDispatcher(Context context, TapAdConfig config) {
        this.context = context.getApplicationContext();
        this.contextRef = new WeakReference<>(context);
        this.config = config;
    }

    @Override
    public void loadRewardVideoAd(AdRequest request, RewardVideoAdListener listener) {
        loadRewardVideoAd(request, listener, null);
    }

    /**
     * With a callback, the ad replaces the one that callback reports for (change ad) and is shown
     * under the same callback.
     */
    public void loadRewardVideoAd(final AdRequest request, final RewardVideoAdListener listener, AdCallbackRegistry.AdCallback callback) {
        if (refused(listener, false)) {
            return;
        }
        TaskRunner.TaskHandle<AdInfo> handle = TaskRunner.submit(() -> fetch(request, TapAdType.RewardedAd));
        if (callback != null) {
            handle.enqueue(new RewardVideoLoadCallback(request, listener, this, callback));
            return;
        }
        handle.enqueue(new TaskRunner.ResultCallback<AdInfo>() {
            @Override
            public void onSuccess(AdInfo adInfo) {
                RewardVideoAdImpl2 ad = new RewardVideoAdImpl2(request, AdDispatcher.this, adInfo);
                listener.onRewardVideoAdLoad(ad);
                listener.onRewardVideoCached(ad);
            }

            @Override
            public void onError(Exception e) {
                AdLoadErrorHandler.dispatch(e, listener, request.spaceId, TapAdType.RewardedAd);
            }
        });
    }

    @Override
    public void loadBannerAd(final AdRequest request, final BannerAdListener listener) {
        final Context owner = contextRef.get();
        if (refused(listener, true)) {
            return;
        }
        TaskRunner.submit(() -> {
            return firstAd(request, TapAdType.Banner);
        }).enqueue(new TaskRunner.ResultCallback<AdInfo>() {
            @Override
            public void onSuccess(AdInfo adInfo) {
                listener.onBannerAdLoad(new BannerAdImpl(owner, adInfo, AdDispatcher.this));
            }

            @Override
            public void onError(Exception e) {
                AdLoadErrorHandler.dispatch(e, listener, request.spaceId, TapAdType.Banner);
            }
        });
    }

    @Override
    public void loadInterstitialAd(final AdRequest request, final InterstitialAdListener listener) {
        if (refused(listener, false)) {
            return;
        }
        TaskRunner.submit(() -> fetch(request, TapAdType.InterstitialAd)).enqueue(new TaskRunner.ResultCallback<AdInfo>() {
            @Override
            public void onSuccess(AdInfo adInfo) {
                listener.onInterstitialAdLoad(new RewardVideoAdImpl2(request, AdDispatcher.this, adInfo));
            }

            @Override
            public void onError(Exception e) {
                AdLoadErrorHandler.dispatch(e, listener, request.spaceId, TapAdType.InterstitialAd);
            }
        });
    }

    @Override
    public void loadSplashAd(final AdRequest request, final SplashAdListener listener) {
        final Context owner = contextRef.get();
        if (refused(listener, true)) {
            return;
        }
        final String[] imagePath = new String[1];
        TaskRunner.submit(() -> {
            AdInfo adInfo = firstAd(request, TapAdType.SplashAd);
            String url = SplashAdImpl.imageUrl(owner, adInfo);
            try {
                imagePath[0] = url.isEmpty() ? null : MaterialCache.fetch(context, url).getAbsolutePath();
            } catch (Exception e) {
                TapADLogger.e("splash image not cached: " + url, e);
            }
            return adInfo;
        }).enqueue(new TaskRunner.ResultCallback<AdInfo>() {
            @Override
            public void onSuccess(AdInfo adInfo) {
                listener.onSplashAdLoad(new SplashAdImpl((Activity) owner, adInfo, imagePath[0], AdDispatcher.this));
            }

            @Override
            public void onError(Exception e) {
                AdLoadErrorHandler.dispatch(e, listener, request.spaceId, TapAdType.SplashAd);
            }
        });
    }

    /** The ad's video is fetched before the ad is handed over; its view is built in the Activity. */
    @Override
    public void loadExpressFeedAd(final AdRequest request, final ExpressFeedAdListener listener) {
        final Context owner = contextRef.get();
        if (refused(listener, true)) {
            return;
        }
        TaskRunner.submit(() -> {
            AdInfo adInfo = firstAd(request, TapAdType.ExpressFeedAd);
            cacheMaterial(context, adInfo);
            return adInfo;
        }).enqueue(new TaskRunner.ResultCallback<AdInfo>() {
            @Override
            public void onSuccess(AdInfo adInfo) {
                listener.onExpressFeedAdLoad(new ExpressFeedAdImpl((Activity) owner, adInfo, AdDispatcher.this));
            }

            @Override
            public void onError(Exception e) {
                AdLoadErrorHandler.dispatch(e, listener, request.spaceId, TapAdType.ExpressFeedAd);
            }
        });
    }

    /** Blocking: the first ad for the request, its video on the device when it could be fetched. */
    public AdInfo fetch(AdRequest request, TapAdType type) {
        AdInfo adInfo = RewardPreloader.take(request.spaceId);
        if (adInfo == null) {
            adInfo = firstAd(request, type);
            cacheMaterial(context, adInfo);
        }
        return adInfo;
    }

    /** Blocking: the first ad the server bids for the request. */
    private AdInfo firstAd(AdRequest request, TapAdType type) {
        List<AdInfo> ads = AdLoader.fetchAds(request, config, type);
        if (ads.isEmpty()) {
            throw new NoAdException("no ad for space " + request.spaceId);
        }
        return ads.get(0);
    }

    /** Tells the listener, on the main thread, why no load can start: no init, or (for an ad with a view) no Activity. */
    private boolean refused(LoadListener listener, boolean needsActivity) {
        if (config == null) {
            TaskRunner.mainHandler.post(() -> listener.onError(-1, "TapAd 未初始化"));
            return true;
        }
        if (needsActivity && !(contextRef.get() instanceof Activity)) {
            TaskRunner.mainHandler.post(() -> listener.onError(-1, "context 必须是 Activity"));
            return true;
        }
        return false;
    }

    /** Downloads the ad's video; without it the page streams the video from its URL. */
    public static void cacheMaterial(Context context, AdInfo adInfo) {
        MaterialInfo material = adInfo.materialInfo;
        if (material.videoUrl.isEmpty() || material.localVideoPath != null) {
            return;
        }
        try {
            File file = MaterialCache.fetch(context, material.videoUrl);
            material.localVideoPath = file.getAbsolutePath();
        } catch (Exception e) {
            TapADLogger.e("video not cached: " + material.videoUrl, e);
        }
    }

    /** The ad page for the ad: the interstitial's card, else playable or video, in the ad's orientation. */
    public static Intent buildShowIntent(Activity activity, AdInfo adInfo) {
        if (adInfo.materialInfo.materialType == 5) {
            return new Intent(activity, Stub_Interstitial_Activity.class);
        }
        boolean landscape = adInfo.renderStyles.orientation == 2;
        Class<?> page;
        if (adInfo.materialInfo.isPlayable()) {
            page = landscape ? Stub_Playable_Landscape_Activity.class : Stub_Playable_Portrait_Activity.class;
        } else {
            page = landscape ? Stub_Standard_Landscape_Activity.class : Stub_Standard_Portrait_Activity.class;
        }
        return new Intent(activity, page);
    }

    /**
     * The mediation's verdict on the ad: a win with the price it pays ("price", and the encrypted
     * "bbb"), or a loss with "lose_reason" (1 outbid, 2 not shown) and the winner's price.
     */
    @Override
    public void reportBiddingResult(TapAdType type, boolean win, AdInfo adInfo, Map<String, Object> extra) {
        String requestId = adInfo.trackBackData != null ? adInfo.trackBackData.reqId : "";
        if (win) {
            double price = extra != null && extra.get("price") instanceof Number ? ((Number) extra.get("price")).doubleValue() : adInfo.bidPrice;
            String bbb = extra != null && extra.get("bbb") != null ? String.valueOf(extra.get("bbb")) : null;
            AdEventTracker.getInstance().trackBiddingWinNotification(requestId, adInfo.trackId, type, adInfo.spaceId,
                    price, null, bbb, String.valueOf(config == null ? 0 : config.mMediaId));
        } else {
            int reason = extra != null && extra.get("lose_reason") instanceof Number ? ((Number) extra.get("lose_reason")).intValue() : 0;
            Double price = extra != null && extra.get("price") instanceof Number ? ((Number) extra.get("price")).doubleValue() : null;
            String winner = extra != null && extra.get("winner") != null ? String.valueOf(extra.get("winner")) : null;
            AdEventTracker.getInstance().trackBiddingLossNotification(requestId, adInfo.trackId, type, adInfo.spaceId,
                    reason, winner, price, null, null);
        }
    }

    /** A change-ad load failed: the message and the loss reason are reported. */
    public void sendLossNotification(String message, Map<String, Object> extra) {
        HashMap<String, Object> params = new HashMap<>(extra);
        params.put("message", message);
        AdEventTracker.getInstance().trackStandardEvent("change_ad_fail", params);
    }
}
