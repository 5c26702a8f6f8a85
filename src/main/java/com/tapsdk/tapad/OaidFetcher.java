package com.tapsdk.tapad;

import android.content.Context;

import com.tapsdk.tapad.oaid.IGetter;

import device.OaidService;

/**
 * Looks up the device's OAID, the advertising id that Chinese Android vendors serve through
 * their own id service (the device's service, asked in place), and hands its answer to the getter.
 */
public final class OaidFetcher {

    public void fetch(Context context, IGetter getter) {
        getter.onOAIDGetComplete(OaidService.getOaid(context));
    }
}
