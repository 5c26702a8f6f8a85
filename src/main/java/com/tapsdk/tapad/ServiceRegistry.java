package com.tapsdk.tapad;

import android.content.Context;

import com.tapsdk.tapad.group.config.ThreadManager;

/**
 * Starts the device id services once: the OAID lookup, whose answer DeviceInfo keeps. Nothing
 * asks the vendor id service for the VAID and AAID, so those stay "".
 */
public final class ServiceRegistry {
    private boolean registered = false;
    public final IdSupplier idProvider = new IdSupplier();

    /** The vendor ids besides the OAID. */
    public static final class IdSupplier {
        public volatile String vaid = "";
        public volatile String aaid = "";

        public String getVaid() {
            return vaid == null ? "" : vaid;
        }

        public String getAaid() {
            return aaid == null ? "" : aaid;
        }
    }

    public static final class Holder {
        public static final ServiceRegistry INSTANCE = new ServiceRegistry();
    }

    public synchronized void register(Context context) {
        if (registered) return;
        registered = true;
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final OaidFetcher fetcher = new OaidFetcher();
        ThreadManager.execute(() -> fetcher.fetch(app, new OaidCallback(fetcher, app)));
    }

    /** The OAID, "" while none is known. */
    public String getOaid() {
        String oaid = DeviceInfo.oaid;
        return oaid == null ? "" : oaid;
    }

    /** The AAID, "" while none is known. */
    public String getAaid() {
        return idProvider.getAaid();
    }
}
