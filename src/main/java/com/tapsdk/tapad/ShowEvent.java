package com.tapsdk.tapad;

import java.util.HashMap;

/**
 * An ad page was shown. adType null lets the material decide the type reported.
 */
public final class ShowEvent {
    public final HashMap<String, Object> showExtras = new HashMap<>();
    public final HashMap<String, Object> impressionExtras = new HashMap<>();
    public TapAdType adType;
}
