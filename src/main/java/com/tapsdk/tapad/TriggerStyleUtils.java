package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.InteractionInfo;

/**
 * What starts an ad's action: triggerStyle 0 the button, 1 a tap anywhere on the ad, 2 a shake.
 */
public final class TriggerStyleUtils {
    public static boolean shouldEnableShake(InteractionInfo info) {
        return info != null && info.triggerStyle == 2;
    }

    public static boolean isHotAreaTrigger(InteractionInfo info) {
        return info != null && info.triggerStyle == 1;
    }
}
