package com.tapsdk.tapad;

import org.json.JSONObject;

/**
 * The data of the TapAd server's answer to a user-action report: how many actions it took.
 */
public final class ReportResult {
    public final int count;

    public ReportResult(JSONObject data) {
        count = data.optInt("count");
    }
}
