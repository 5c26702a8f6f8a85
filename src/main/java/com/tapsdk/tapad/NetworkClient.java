/*
 * Sends a protobuf request as an HTTP POST and hands the parsed reply to a callback. The URL goes
 * through HttpUtil.buildUrl, and RequestContext adds headers for that final URL. The call is
 * enqueued on the given client, so the callback runs on OkHttp's dispatcher thread, not the
 * caller's.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.protobuf.AbstractMessageLite;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Posts a protobuf message to a mediation server and parses the protobuf answer, on OkHttp's
 * threads.
 */
public final class NetworkClient {

    public interface NetworkCallback<T> {
        void onSuccess(T response);

        /**
         * code is the HTTP status for an answer other than 2xx, -1 when the request failed and
         * -2 when the answer could not be parsed.
         */
        void onError(int code, Exception e, String msg);
    }

    public static <T extends GeneratedMessageLite> void post(OkHttpClient client, String url, AbstractMessageLite request,
                                                            final T defaultInstance, final NetworkCallback<T> callback) {
        String target = HttpUtil.buildUrl(url, new HashMap<>());
        Request.Builder builder = new Request.Builder().url(target)
                .post(RequestBody.create(request.toByteArray(), MediaType.get("application/x-protobuf")));
        // Headers are added for target, the URL after buildUrl, not the URL passed in.
        RequestContext.addHeaders(target, builder);
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(-1, e, e.getMessage());
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(Call call, Response response) {
                T message;
                // try-with-resources closes the body on every path, including the early return on
                // a non-2xx status.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        ConfigFetchException e = new ConfigFetchException(response.code(), response.message());
                        callback.onError(response.code(), e, e.getMessage());
                        return;
                    }
                    // defaultInstance serves only to parse the bytes, and a missing body is parsed
                    // as zero bytes instead of failing.
                    message = (T) defaultInstance.parseNew(body == null ? new byte[0] : body.bytes());
                } catch (Exception e) {
                    callback.onError(-2, e, e.getMessage());
                    return;
                }
                // onSuccess is called outside the try, so an exception it throws is not reported
                // as a -2 parse error.
                callback.onSuccess(message);
            }
        });
    }
}
