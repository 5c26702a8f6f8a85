/*
 * SuccessCallback that ignores errors and casts a successful result to List without using it.
 */
package com.tapsdk.tapad;

import java.util.List;

public final class ListResultCallback implements RequestHandler.SuccessCallback {
    @Override
    public final void onError(Exception e) {
    }

    @Override
    public final void onSuccess(Object result) {
        List list = (List) result;
    }
}
