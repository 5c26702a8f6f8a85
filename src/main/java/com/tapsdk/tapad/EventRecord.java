/*
 * Holds one mediation ad event as an immutable value. EventRecordBuilder gathers the fields in
 * public mutable fields, and build copies them once into the record's final fields. A builder
 * changed after build therefore leaves records already built as they were.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.group.AdNetworkType;

/**
 * One ad event of the mediation as AdEventReporter2 sends it: what happened to which ad, at what
 * price and when.
 */
public final class EventRecord {
    public final AdEventType eventType;
    public final String trackId;
    public final String spaceKey;
    public final long mediaId;
    public final long spaceId;
    public final long networkSpaceId;
    public final AdNetworkType networkType;
    public final String bbb;
    public final long price;
    public final int level;
    public final long requestOffset;
    public final long winOffset;
    public final long fillTime;
    public final long startRequestTime;
    public final long timestamp;
    public final String adnTrackId;
    public final long minaId;
    public final String extra;

    /**
     * Private, so a record can only come from EventRecordBuilder.build, which passes the builder
     * whose current values are copied.
     */
    private EventRecord(EventRecordBuilder builder) {
        eventType = builder.eventType;
        trackId = builder.trackId;
        spaceKey = builder.spaceKey;
        mediaId = builder.mediaId;
        spaceId = builder.spaceId;
        networkSpaceId = builder.networkSpaceId;
        networkType = builder.networkType;
        bbb = builder.bbb;
        price = builder.price;
        level = builder.level;
        requestOffset = builder.requestOffset;
        winOffset = builder.winOffset;
        fillTime = builder.fillTime;
        startRequestTime = builder.startRequestTime;
        timestamp = builder.timestamp;
        adnTrackId = builder.adnTrackId;
        minaId = builder.minaId;
        extra = builder.extra;
    }

    public static final class EventRecordBuilder {
        /**
         * Every string and enum starts non-null (empty strings, the unknown event type, UNKOWN
         * network), so a record built without setting them carries no nulls; the numbers start at
         * zero.
         */
        public AdEventType eventType = AdEventType.EventType_unknown;
        public String trackId = "";
        public String spaceKey = "";
        public long mediaId;
        public long spaceId;
        public long networkSpaceId;
        public AdNetworkType networkType = AdNetworkType.UNKOWN;
        public String bbb = "";
        public long price;
        public int level;
        public long requestOffset;
        public long winOffset;
        public long fillTime;
        public long startRequestTime;
        public long timestamp;
        public String adnTrackId = "";
        public long minaId;
        public String extra = "";

        /**
         * Each call makes a new record from the builder's values at that moment, so one builder
         * can build several records, changing fields in between.
         */
        public EventRecord build() {
            return new EventRecord(this);
        }
    }
}
