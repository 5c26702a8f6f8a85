package com.tapsdk.tapad;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Whether an ad may be shown: each ad (track id) is shown at most once.
 */
public final class AdPolicyChecker {
    private static final Set<String> shown = Collections.synchronizedSet(new HashSet<>());

    public static boolean canShow(TapAdType type, String trackId) {
        return !TextUtils.isEmpty(trackId) && shown.add(type.name() + "/" + trackId);
    }
}
