package com.tapsdk.tapad;

import android.content.Context;

import com.tapsdk.tapad.oaid.IGetter;

/**
 * Looks up the device's OAID, the advertising id that Chinese Android vendors serve through
 * their own id service. Android itself has no such service, and this SDK carries no vendor's
 * client, so the lookup answers that the device has none.
 */
public final class OaidFetcher {

    public void fetch(Context context, IGetter getter) {
        getter.onOAIDGetError(new UnsupportedOperationException("no OAID service on this device"));
    }
}
