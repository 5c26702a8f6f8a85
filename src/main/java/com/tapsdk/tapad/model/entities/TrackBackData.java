package com.tapsdk.tapad.model.entities;

/**
 * What an ad carries back to its request: the request id and the space it was asked for.
 */
public final class TrackBackData {
    public final long spaceId;
    public final String reqId;
    public final String traceId;

    public TrackBackData(long spaceId, String reqId, String traceId) {
        this.spaceId = spaceId;
        this.reqId = reqId;
        this.traceId = traceId;
    }
}
