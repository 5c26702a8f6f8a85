package com.tapsdk.tapad;

/**
 * The answer of a dialog opened from the reward video's banner (RewardBannerListener): dismissed,
 * or confirmed with the type of what was confirmed.
 */
public interface BannerCallback {
    void onDismiss();

    void onConfirm(int confirmType);
}
