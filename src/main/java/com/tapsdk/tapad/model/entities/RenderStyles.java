package com.tapsdk.tapad.model.entities;

/**
 * How an ad's page is laid out: orientation 1 portrait, 2 landscape; the template banner's
 * templateStyle 1 horizontal, any other vertical (on the interstitial card 1 shows the app's icon round).
 */
public final class RenderStyles {
    public final int orientation;
    public final int templateStyle;

    public RenderStyles(int orientation, int templateStyle) {
        this.orientation = orientation;
        this.templateStyle = templateStyle;
    }
}
