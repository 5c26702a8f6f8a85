package com.tapsdk.tapad;

/**
 * The parameters of a TapAd core event about one ad.
 */
public class EventBuilder extends EventParamsBuilder {
    public EventBuilder setRequestId(String requestId) {
        params.put("request_id", requestId);
        return this;
    }

    public EventBuilder setTrackId(String trackId) {
        putTrackId(trackId);
        return this;
    }

    public EventBuilder setAdType(TapAdType adType) {
        putAdType(adType);
        return this;
    }
}
