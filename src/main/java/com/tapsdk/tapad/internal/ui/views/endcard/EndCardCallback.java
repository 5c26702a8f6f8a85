package com.tapsdk.tapad.internal.ui.views.endcard;

/**
 * What the user does on an end card.
 */
public interface EndCardCallback {
    void onClose();

    void onClick();
}
