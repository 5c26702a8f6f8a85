package com.tapsdk.tapad;

/**
 * One load as the mediation tracks it: the media, the space, its request id and tag.
 */
public final class AdRequest {
    public long mediaId;
    public long spaceId;
    public long minaId;
    public String requestId = "";
    public String tag = "";
}
