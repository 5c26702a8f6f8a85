package com.tapsdk.tapad;

import android.content.Context;

import java.util.Map;

/**
 * Set by the media to take over the navigation of an ad's click before the SDK converts it (opens
 * the landing page, deep link or download).
 */
public interface MediaPreConversionHook {
    /** true when the media handled the navigation itself. */
    boolean handleNavigationIfEligible(Context context, Map<String, Object> adData);
}
