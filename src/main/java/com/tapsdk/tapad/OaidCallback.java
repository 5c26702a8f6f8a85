/*
 * Receives the OAID lookup result: a non-empty normalized id is stored in the static
 * DeviceInfo.oaid and handed to the device storage's recorder, while on error the exception
 * message is recorded instead. Both paths skip storage when DeviceInfoProvider returns null, and
 * both end with a null check on fetcher.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.text.TextUtils;

import com.tapsdk.tapad.oaid.IGetter;

public final class OaidCallback implements IGetter {
    public final OaidFetcher fetcher;
    public final Context context;
    public OaidCallback(OaidFetcher fetcher, Context context) {
        this.fetcher = fetcher;
        this.context = context;
    }

    @Override
    public final void onOAIDGetComplete(String oaid) {
        String trimmed = StringHelper.normalize(oaid);
        // An id that is empty or absent after normalizing skips storage entirely.
        if (!TextUtils.isEmpty(trimmed)) {
            DeviceInfo storage = DeviceInfoProvider.get(context);
            if (storage != null) {
                String value = DeviceInfo.oaid = StringHelper.normalize(trimmed);
                storage.oaidRecorder.recordOaid(value);
            }
        }

        // getClass() only throws NullPointerException when fetcher is null.
        fetcher.getClass();
    }

    @Override
    public final void onOAIDGetError(Exception e) {
        DeviceInfo storage = DeviceInfoProvider.get(context);
        if (storage != null) {
            e.getMessage();
            storage.oaidRecorder.recordError(e.getMessage());
        }

        fetcher.getClass();
    }
}
