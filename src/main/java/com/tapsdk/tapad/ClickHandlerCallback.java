/*
 * Click callback that keeps a reference to its AdClickHandler.
 */
package com.tapsdk.tapad;

public final class ClickHandlerCallback implements AdClickBinder.ClickCallback {
    public final AdClickHandler owner;

    public ClickHandlerCallback(final AdClickHandler owner) {
        this.owner = owner;
    }
}
