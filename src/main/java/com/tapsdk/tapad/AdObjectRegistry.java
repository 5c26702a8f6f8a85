package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.TapAdResp$AdObject;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The bid response's ad object behind each AdInfo, both held weakly.
 */
public final class AdObjectRegistry {
    public static final Map<WeakReference<AdInfo>, WeakReference<TapAdResp$AdObject>> adObjects = new ConcurrentHashMap<>();
}
