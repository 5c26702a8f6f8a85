/*
 * Adapts banner callbacks to the landscape reward banner view. Dismissing only clears the view's
 * dialogShowing flag, and a confirm passes its type, with the stored activity, to the view's
 * handleConfirm.
 */
package com.tapsdk.tapad;

import android.app.Activity;

import com.tapsdk.tapad.internal.ui.views.banner.NewRewardLandscapeBannerView;

/**
 * 激励视频横屏 Banner 回调适配器
 */
public final class RewardBannerListener implements BannerCallback
{
    public final NewRewardLandscapeBannerView bannerView;
    public final Activity activity;

    public RewardBannerListener(NewRewardLandscapeBannerView bannerView, Activity activity){
        super();
        this.bannerView = bannerView;
        this.activity = activity;
    }

    @Override
    public final void onDismiss() {
        bannerView.dialogShowing = false;
    }

    @Override
    public final void onConfirm(int confirmType) {
        bannerView.handleConfirm(activity, confirmType);
    }
}
