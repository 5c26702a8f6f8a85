package com.tapsdk.tapad.group.ads;

import android.app.Activity;

import com.tapsdk.tapad.AdBuilder;
import com.tapsdk.tapad.group.DirichletAdNative;

/**
 * A RewardVideo ad as a network adapter loaded it; the public DirichletRewardVideoAd wraps it.
 */
public abstract class DirichletRewardVideoInnerAd extends DirichletAd<DirichletRewardVideoInnerAd, DirichletRewardVideoInnerAd.Builder> {

    /** Shows the ad full screen on the activity and reports to the listener. */
    public abstract void show(Activity activity, DirichletAdNative.RewardVideoAutoAdListener listener);

    public abstract static class Builder extends AdBuilder<DirichletRewardVideoInnerAd, Builder> {
    }
}
