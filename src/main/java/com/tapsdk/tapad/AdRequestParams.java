/*
 * Collects the fields of an ad request event on top of EventParamsBuilder, with setters that
 * return AdRequestParams so calls chain without casts. build refuses to proceed until request_id,
 * track_id, ad_type, space_id and timestamp are all present, then hands off to the base build.
 */
package com.tapsdk.tapad;

import java.util.HashMap;

public final class AdRequestParams extends EventParamsBuilder {

    /**
     * Same as putAdType, but the return type keeps chained calls on AdRequestParams.
     */
    public final AdRequestParams setAdType(TapAdType value) {
        super.putAdType(value);
        return this;
    }

    @Override
    public final HashMap build() {
        // The key check runs before super.build, so a missing key is caught before any map is
        // produced.
        requireKeys("request_id", "track_id", "ad_type", "space_id", "timestamp");
        return super.build();
    }

    public final AdRequestParams setSpaceId(long spaceId) {
        params.put("space_id", spaceId);
        return this;
    }

    public final AdRequestParams setAdType(String value) {
        super.putAdType(value);
        return this;
    }

    public final AdRequestParams setTrackId(String value) {
        super.putTrackId(value);
        return this;
    }

    @Override
    public final EventParamsBuilder putAdType(TapAdType value) {
        super.putAdType(value);
        return this;
    }

    @Override
    public final EventParamsBuilder putTrackId(String value) {
        super.putTrackId(value);
        return this;
    }

    @Override
    public final EventParamsBuilder putAdType(String value) {
        super.putAdType(value);
        return this;
    }
}
