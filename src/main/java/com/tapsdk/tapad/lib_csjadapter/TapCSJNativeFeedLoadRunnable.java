package com.tapsdk.tapad.lib_csjadapter;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.tapsdk.tapad.group.ads.DirichletNativeFeedInnerAd;

/**
 * Loads a NativeFeed code bit's CSJ feed ads (AdLoader finds this class by name), offered to the
 * load as TapCSJNativeFeedInnerAds.
 */
public final class TapCSJNativeFeedLoadRunnable extends TapCSJLoadRunnable<DirichletNativeFeedInnerAd, DirichletNativeFeedInnerAd.Builder> {
    @Override
    protected DirichletNativeFeedInnerAd newAd(TTFeedAd feedAd) {
        return new TapCSJNativeFeedInnerAd(feedAd);
    }
}
