package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.List;

/**
 * The ads a reward video preload got.
 */
public final class RewardAdResult {
    public final List<AdInfo> ads;

    public RewardAdResult(List<AdInfo> ads) {
        this.ads = ads;
    }
}
