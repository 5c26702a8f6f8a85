package com.tapsdk.tapad;

import android.content.Context;
import android.text.TextUtils;

import com.tapsdk.tapad.oaid.IGetter;

public final class OaidCallback2 implements IGetter {
    public final Context context;
    public final OaidFetcher owner;

    /**
     * An empty normalized id is dropped. Otherwise it is stored in the static DeviceInfo.oaid,
     * shared by every record, and reported, but only when a record exists for this context.
     */
    @Override
    public final void onOAIDGetComplete(String oaid) {
        String normalized;
        DeviceInfo slot;
        normalized = StringHelper.normalize(oaid);
        if (!TextUtils.isEmpty(normalized)) {
            slot = DeviceInfoProvider.get(this.context);
            if (slot != null) {
                normalized = StringHelper.normalize(normalized);
                DeviceInfo.oaid = normalized;
                slot.oaidRecorder.recordOaid(normalized);
            }
        }
    }

    /**
     * Errors are dropped when no record exists for this context.
     */
    @Override
    public final void onOAIDGetError(Exception error) {
        DeviceInfo slot;
        slot = DeviceInfoProvider.get(this.context);
        if (slot != null) {
            error.getMessage();
            slot.oaidRecorder.recordError(error.getMessage());
        }
    }

    public OaidCallback2(OaidFetcher owner, Context context) {
        this.owner = owner;
        this.context = context;
    }
}
