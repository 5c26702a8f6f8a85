package com.tapsdk.tapad;

import com.tapsdk.tapad.protobuf.AbstractMessageLite;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Blocking protobuf calls to one TapAd server.
 */
public final class ApiClient {
    public final SdkHttpConfig config;

    public ApiClient(SdkHttpConfig config) {
        this.config = config;
    }

    /**
     * Posts the message to baseUrl + path with params as the query and returns the answer parsed
     * as defaultInstance's type; null when the server answered with no body. An answer other than
     * 2xx throws ConfigFetchException with its status.
     */
    public GeneratedMessageLite post(String path, Map<String, String> headers, Map<String, String> params,
                                     AbstractMessageLite request, GeneratedMessageLite defaultInstance) throws IOException {
        Request.Builder builder = new Request.Builder()
                .url(HttpUtil.buildUrl(config.baseUrl + path, params))
                .post(RequestBody.create(request.toByteArray(), MediaType.get("application/x-protobuf")));
        if (config.userAgent != null && !config.userAgent.isEmpty()) {
            builder.header("User-Agent", config.userAgent);
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        try (Response response = config.okHttpClient.newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new ConfigFetchException(response.code(), response.message());
            }
            ResponseBody body = response.body();
            byte[] bytes = body == null ? new byte[0] : body.bytes();
            if (bytes.length == 0) {
                return null;
            }
            try {
                return defaultInstance.parseNew(bytes);
            } catch (IllegalArgumentException e) {
                throw new IOException(e.getMessage(), e);
            }
        }
    }
}
