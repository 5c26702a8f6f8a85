package com.tapsdk.tapad.group.config;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.BidType;
import com.tapsdk.tapad.ShakeConfig;
import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.AdType;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One code bit of an ad space: which network loads it under which of its own space ids, at what
 * price and by which kind of bidding. AdConfigManager fills it from the space config.
 */
public final class AdCodeBitConfig {
    public AdNetworkType networkType = AdNetworkType.UNKOWN;
    public long price;
    /** The network's own space id, a numeric string. */
    public String networkSpaceId = "";
    public long timestamp;
    public long cacheTimeMs;
    public int frequency;
    public BidType bidType = BidType.RTB;
    public MediaConfig mediaConfig;
    public AdSpaceConfig spaceConfig;
    public int frequencyInSpace;
    public boolean loadEmpty;
    public long adInterval;
    public AdType adType = AdType.UNKOWN;
    public ShakeConfig shakeConfig;
    public int renderEngine;
    public AdType expectAdType = AdType.UNKOWN;

    /** The network space id as a number; 0 when it is not one. */
    public long getNetworkSpaceId() {
        try {
            return Long.parseLong(networkSpaceId.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    public AdSpaceConfig getSpaceConfig() {
        return spaceConfig;
    }

    public AdType getAdType() {
        return adType;
    }

    /**
     * How a full-screen ad of this space is shown: 1 landscape, anything else portrait. The space's
     * extra info (a JSON object) gives it as "screen_type"; 0 when it gives none.
     */
    public int getScreenType() {
        try {
            return new JSONObject(spaceConfig.extraInfo).optInt("screen_type", 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /** What the bidding script sees of the code bit (the code_bit_configs items). */
    public Map<String, Object> toMap(AdRequest request) {
        Map<String, Object> map = new HashMap<>();
        map.put("ad_codebit_id", getNetworkSpaceId());
        map.put("ad_network_type", networkType.getValue());
        map.put("price", price);
        map.put("bidding_type", bidType.name());
        map.put("ad_type", adType.getValue());
        map.put("ad_request_id", request.requestId);
        return map;
    }
}
