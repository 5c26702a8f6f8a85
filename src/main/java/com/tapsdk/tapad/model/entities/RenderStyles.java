package com.tapsdk.tapad.model.entities;

/**
 * How an ad's page is laid out: orientation 1 portrait, 2 landscape.
 */
public final class RenderStyles {
    public final int orientation;

    public RenderStyles(int orientation) {
        this.orientation = orientation;
    }
}
