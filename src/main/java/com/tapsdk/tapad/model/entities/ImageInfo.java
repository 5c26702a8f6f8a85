package com.tapsdk.tapad.model.entities;

/**
 * One picture of an ad (TapAdResp$ImageObject); an empty one has no address.
 */
public final class ImageInfo {
    public String imageUrl = "";

    public ImageInfo() {
    }

    public ImageInfo(TapAdResp$ImageObject image) {
        imageUrl = image.getImageUrl();
    }

    @Override
    public String toString() {
        return "ImageInfo{imageUrl='" + imageUrl + "'}";
    }
}
