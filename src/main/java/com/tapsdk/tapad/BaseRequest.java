package com.tapsdk.tapad;

import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;

/**
 * The answer type of a JSON post (ApiClient.post), named by a subclass's type argument:
 * ReportResponseType names ApiResponse<ReportResult>.
 */
public abstract class BaseRequest<T> {

    /** Reads the answer as the ApiResponse of the data class the type argument names. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public T parse(String json) throws Exception {
        ParameterizedType answer = (ParameterizedType) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return (T) new ApiResponse(new JSONObject(json), (Class) answer.getActualTypeArguments()[0]);
    }
}
