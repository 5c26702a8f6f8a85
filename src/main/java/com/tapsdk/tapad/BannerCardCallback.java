package com.tapsdk.tapad;

/**
 * Leads the card's clicks to the banner view that holds it.
 */
public final class BannerCardCallback implements BannerAdInfoCard.AdClickCallback {
    public final BannerViewComponent adView;

    public BannerCardCallback(BannerViewComponent adView) {
        this.adView = adView;
    }
}
