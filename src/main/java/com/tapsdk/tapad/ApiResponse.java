package com.tapsdk.tapad;

import org.json.JSONObject;

/**
 * A TapAd server's JSON answer, {code, msg, data}; data is read by its class's JSONObject
 * constructor, null when the answer has none.
 */
public final class ApiResponse<T> {
    public final int code;
    public final String msg;
    public final T data;

    public ApiResponse(JSONObject json, Class<T> dataType) throws ReflectiveOperationException {
        code = json.optInt("code", -1);
        msg = json.optString("msg");
        JSONObject value = json.optJSONObject("data");
        data = value == null ? null : dataType.getConstructor(JSONObject.class).newInstance(value);
    }
}
