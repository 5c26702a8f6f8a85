/*
 * Copies the horizontal and vertical default images from a response object into ImageInfo values.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.ImageInfo;
import com.tapsdk.tapad.model.entities.TapAdResp$DefaultImageObject;

public final class DefaultImages {
    public final ImageInfo horizontalImage;
    public final ImageInfo verticalImage;

    public DefaultImages(TapAdResp$DefaultImageObject targetObj) {
        // A missing image becomes an empty ImageInfo rather than null, so readers of either field
        // need no null check; targetObj itself must not be null.
        horizontalImage = targetObj.hasHorizontalImage()
                ? new ImageInfo(targetObj.getHorizontalImage())
                : new ImageInfo();

        verticalImage = targetObj.hasVerticalImage()
                ? new ImageInfo(targetObj.getVerticalImage())
                : new ImageInfo();
    }

    @Override
    public final String toString() {
        return "DefaultImages{" +
                "horizontalDefaultImageInfo=" + horizontalImage +
                ", verticalDefaultImageInfo=" + verticalImage +
                '}';
    }
}
