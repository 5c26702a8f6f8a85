package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.TapAdReq$BidRequest;
import com.tapsdk.tapad.model.entities.TapAdResp$BidResponse;
import com.tapsdk.tapad.protobuf.AbstractMessageLite;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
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

    /** Posts a bid request to the ad server; null when it answered with no body. */
    public TapAdResp$BidResponse postBidRequest(Map<String, String> params, Map<String, String> headers, TapAdReq$BidRequest request) throws IOException {
        return (TapAdResp$BidResponse) post("/bid/adn_sdk/api_v2", headers, params, request, TapAdResp$BidResponse.getDefaultInstance());
    }

    /**
     * Posts json (with the body entries added) to baseUrl + path and reads the answer with the
     * parser. Any failure, an answer other than 2xx included, throws IllegalStateException.
     */
    public List<String> request(PreloadParser parser, String path, Map<String, String> query, Map<String, String> body,
                                JSONObject json) {
        try {
            return parser.parse(requestJson(path, query, body, json));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(path + " failed: " + e.getMessage(), e);
        }
    }

    /**
     * Posts json (with the body entries added) to baseUrl + path and reads the answer as the
     * type names it. Any failure, an answer other than 2xx included, throws IllegalStateException.
     */
    public <T> T post(BaseRequest<T> type, String path, Map<String, String> query, Map<String, String> body,
                      JSONObject json) {
        try {
            return type.parse(requestJson(path, query, body, json));
        } catch (Exception e) {
            throw new IllegalStateException(path + " failed: " + e.getMessage(), e);
        }
    }

    private String requestJson(String path, Map<String, String> query, Map<String, String> body,
                               JSONObject json) throws IOException, JSONException {
        for (Map.Entry<String, String> entry : body.entrySet()) {
            json.put(entry.getKey(), entry.getValue());
        }
        Request.Builder builder = new Request.Builder()
                .url(HttpUtil.buildUrl(config.baseUrl + path, query))
                .post(RequestBody.create(json.toString(), MediaType.get("application/json")));
        if (config.userAgent != null && !config.userAgent.isEmpty()) {
            builder.header("User-Agent", config.userAgent);
        }
        try (Response response = config.okHttpClient.newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new ConfigFetchException(response.code(), response.message());
            }
            ResponseBody responseBody = response.body();
            return responseBody == null ? "{}" : responseBody.string();
        }
    }
}
