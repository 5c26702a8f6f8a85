package com.tapsdk.tapad;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the pre_load answer: the track ids of the ads the server still serves, {"track_id":[..]}.
 */
public final class PreloadParser {
    public List<String> parse(String json) throws JSONException {
        List<String> ids = new ArrayList<>();
        JSONArray array = new JSONObject(json).optJSONArray("track_id");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.getString(i));
            }
        }
        return ids;
    }
}
