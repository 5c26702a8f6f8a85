package com.tapsdk.tapad;

import java.util.List;

/**
 * The result of one mediation load, delivered on the main thread.
 */
public interface AdLoadCallback<T> {
    void onLoadSuccess(List<T> ads);

    void onLoadFail(int code, String message);
}
