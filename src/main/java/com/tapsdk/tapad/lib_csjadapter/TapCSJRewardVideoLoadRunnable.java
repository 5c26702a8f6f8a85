package com.tapsdk.tapad.lib_csjadapter;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoInnerAd;

/**
 * Loads a RewardVideo code bit's CSJ feed ad (AdLoader finds this class by name), offered to the
 * load as a TapCSJRewardNativeInnerAd.
 */
public final class TapCSJRewardVideoLoadRunnable extends TapCSJLoadRunnable<DirichletRewardVideoInnerAd, DirichletRewardVideoInnerAd.Builder> {
    @Override
    protected DirichletRewardVideoInnerAd newAd(TTFeedAd feedAd) {
        return new TapCSJRewardNativeInnerAd(feedAd);
    }
}
