package com.tapsdk.tapad;

import android.content.Context;
import android.widget.RelativeLayout;

import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * Lays out an ad's page in code into a full-screen container and hands the views it made back in
 * AdLayoutViews, for the page to fill in and bind. Its render type names the layout.
 */
public interface AdLayoutRenderer {
    int getRenderType();

    void render(Context context, RelativeLayout container, AdLayoutViews views, AdInfo ad);
}
