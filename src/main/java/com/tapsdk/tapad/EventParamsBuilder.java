package com.tapsdk.tapad;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters of one TapAd core event. Each starts with the time it was made; the with*
 * methods return the builder as the type the caller assigns it to.
 */
public abstract class EventParamsBuilder {
    public final HashMap<String, Object> params = new HashMap<>();

    protected EventParamsBuilder() {
        params.put("timestamp", System.currentTimeMillis());
    }

    public EventParamsBuilder putAdType(TapAdType adType) {
        params.put("ad_type", adType == null ? null : adType.name());
        return this;
    }

    public EventParamsBuilder putTrackId(String trackId) {
        params.put("track_id", trackId);
        return this;
    }

    public EventParamsBuilder putAdType(String adType) {
        params.put("ad_type", adType);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <S extends EventParamsBuilder> S withRequestId(String requestId) {
        params.put("request_id", requestId);
        return (S) this;
    }

    @SuppressWarnings("unchecked")
    public <S extends EventParamsBuilder> S withTrackId(String trackId) {
        putTrackId(trackId);
        return (S) this;
    }

    @SuppressWarnings("unchecked")
    public <S extends EventParamsBuilder> S withAdType(TapAdType adType) {
        putAdType(adType);
        return (S) this;
    }

    @SuppressWarnings("unchecked")
    public <S extends EventParamsBuilder> S withSpaceId(long spaceId) {
        params.put("space_id", spaceId);
        return (S) this;
    }

    /** Adds the caller's parameters; those already set are kept. A null map adds nothing. */
    @SuppressWarnings("unchecked")
    public <S extends EventParamsBuilder> S withParams(Map<String, Object> extra) {
        if (extra != null) {
            for (Map.Entry<String, Object> entry : extra.entrySet()) {
                if (!params.containsKey(entry.getKey())) {
                    params.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return (S) this;
    }

    /** Throws when a key is missing (a key set to null counts as present). */
    public void requireKeys(String... keys) {
        for (String key : keys) {
            if (!params.containsKey(key)) {
                throw new IllegalArgumentException("event parameter missing: " + key);
            }
        }
    }

    public HashMap<String, Object> build() {
        return new HashMap<>(params);
    }
}
