/*
 * Adapts an OkHttp response to a SpaceConfigListener. A successful response with a body is parsed
 * as a protobuf SpaceConfigResponse and passed to onSuccess, while network failures, non-success
 * codes and parse errors all go to onFail. With no listener, both callbacks return without acting.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.group.entities.DirichletSdk$SpaceConfigResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public final class SpaceConfigCallback implements okhttp3.Callback {
    public final SpaceConfigListener listener;

    public interface SpaceConfigListener {
        void onSuccess(DirichletSdk$SpaceConfigResponse config);

        void onFail(Exception e);
    }


    public SpaceConfigCallback(SpaceConfigListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        if (listener != null) {
            listener.onFail(e);
        }
    }

    @Override
    public final void onResponse(Call call, Response response) {
        if (listener != null) {
            try {
                if (response.isSuccessful() && response.body() != null) {
                    byte[] bytes = response.body().bytes();
                    DirichletSdk$SpaceConfigResponse config = DirichletSdk$SpaceConfigResponse.parseFrom(bytes);
                    listener.onSuccess(config);
                } else {
                    // A status outside 200 to 299, or a missing body, arrives as a
                    // ConfigFetchException carrying the status code and message.
                    listener.onFail(new ConfigFetchException(response.code(), response.message()));
                }
            } catch (Exception e) {
                listener.onFail(e);
            } finally {
                // Closing in finally releases the body on every path through the try, parsed or
                // not.
                if (response != null && response.body() != null) {
                    response.body().close();
                }
            }
        }
    }
}
