package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads the next reward video of a space while the current one plays, so the next load of the
 * space finds it ready (AdDispatcher takes it, once, while it is valid).
 */
public final class RewardPreloader {
    private static final Map<Long, AdInfo> ready = new ConcurrentHashMap<>();

    public TaskRunner.TaskHandle<RewardAdResult> preload(final AdRequest request, final AdInfo current) {
        final AdRequest next = new AdRequest.Builder().withSpaceId(request.spaceId).withExtra1(request.extra1)
                .withRewardName(request.rewardName).withRewardAmount(request.rewardAmount).withUserId(request.userId)
                .withQuery(request.query).withMinaId(request.minaId).build();
        return TaskRunner.submit(() -> {
            List<AdInfo> ads = AdLoader.fetchAds(next, TapAdManager.config, TapAdType.RewardedAd);
            if (!ads.isEmpty()) {
                AdDispatcher.cacheMaterial(AppContextInitializer.appContext, ads.get(0));
                ready.put(next.spaceId, ads.get(0));
            }
            return new RewardAdResult(ads);
        });
    }

    /** The preloaded ad of the space, removed; null when there is none or it expired. */
    public static AdInfo take(long spaceId) {
        AdInfo adInfo = ready.remove(spaceId);
        return adInfo != null && adInfo.expireTime * 1000L > TimeProvider.now() ? adInfo : null;
    }
}
