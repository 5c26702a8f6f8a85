package com.tapsdk.tapad;

import android.content.Context;
import android.text.TextUtils;

import com.tapsdk.tapad.oaid.IGetter;

public final class OaidCallback2 implements IGetter {
    public final Context context;
    public final OaidOwner owner;

    /**
     * An empty normalized id is dropped. Otherwise it is stored in the static OaidRecord.oaid,
     * shared by every record, and reported, but only when a record exists for this context.
     */
    @Override
    public final void onOAIDGetComplete(String oaid) {
        String normalized;
        OaidRecord slot;
        normalized = OaidUtils.normalize(oaid);
        if (!TextUtils.isEmpty(normalized)) {
            slot = OaidStore.find(this.context);
            if (slot != null) {
                normalized = OaidUtils.normalize(normalized);
                OaidRecord.oaid = normalized;
                slot.reporter.report(normalized);
            }
        }
    }

    /**
     * Errors are dropped when no record exists for this context.
     */
    @Override
    public final void onOAIDGetError(Exception error) {
        OaidRecord slot;
        slot = OaidStore.find(this.context);
        if (slot != null) {
            error.getMessage();
            slot.reporter.reportError(error.getMessage());
        }
    }

    public OaidCallback2(OaidOwner owner, Context context) {
        this.owner = owner;
        this.context = context;
    }
}
