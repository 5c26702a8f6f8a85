package com.tapsdk.tapad;

/**
 * What the banner's card asks its banner: the controller (the ad and its download task) and
 * whether the card shows a button.
 */
public final class BannerViewCallback implements BannerAdInfoCard.AdActionCallback {
    public final BannerController controller;

    public BannerViewCallback(BannerController controller) {
        this.controller = controller;
    }

    /** An app-download ad shows its button. */
    public boolean shouldShowButton() {
        return AdCacheValidator.isDownloadable(controller.adInfo);
    }
}
