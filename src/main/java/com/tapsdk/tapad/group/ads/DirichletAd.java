package com.tapsdk.tapad.group.ads;

import com.tapsdk.tapad.AdBuilder;
import com.tapsdk.tapad.group.config.AdCodeBitConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * One ad loaded for a request. bp is its bid price; fp and sp are the winning price it lost to
 * and the second price it won over, both set by the bidding script (LuaBidReporter).
 */
public abstract class DirichletAd<T extends DirichletAd<T, B>, B extends AdBuilder<T, B>> {
    public String requestId = "";
    public String trackId = "";
    public AdCodeBitConfig config;
    public long bp;
    public long fp;
    public long sp;

    public long getBp() {
        return bp;
    }

    /** What the bidding script sees of the ad (the ad_infos items). */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("ad_track_id", trackId);
        map.put("request_id", requestId);
        map.put("price", bp);
        if (config != null) {
            map.put("ad_network_type", config.networkType.getValue());
            map.put("ad_codebit_id", config.getNetworkSpaceId());
            map.put("bidding_type", config.bidType.name());
        }
        return map;
    }
}
