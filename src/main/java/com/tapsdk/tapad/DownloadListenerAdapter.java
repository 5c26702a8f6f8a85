package com.tapsdk.tapad;

/**
 * Click callback that holds the AdClickHandler it was created with.
 */
public final class DownloadListenerAdapter implements AdClickBinder.ClickCallback {
    public final AdClickHandler owner;

    public DownloadListenerAdapter(final AdClickHandler owner) {
        this.owner = owner;
    }
}
