/*
 * Dialog fragment base whose onActivityCreated catches any Exception from the platform call and
 * reports it under CLIENT_FAIL_ON_ACTIVITY_CREATED with an empty detail map, rather than letting
 * it propagate.
 */
package com.tapsdk.tapad;

import android.app.DialogFragment;
import android.os.Bundle;

import java.util.Collections;

public class SafeDialogFragment extends DialogFragment {
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);
        } catch (Exception e) {
            ErrorReporter.report(ErrorCode.CLIENT_FAIL_ON_ACTIVITY_CREATED, e, Collections.emptyMap());
        }
    }
}
