package com.tapsdk.tapad.internal.ui.views.endcard;

/**
 * How an end card is shown.
 */
public final class EndCardOptions {
    /** Whether the card has its own close button. */
    public boolean showClose = true;
}
