package com.tapsdk.tapad.group.ads;

import com.tapsdk.tapad.AdBuilder;
import com.tapsdk.tapad.group.AdType;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.config.AdCodeBitConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * One ad loaded for a request. bp is its bid price; fp and sp are the winning price it lost to
 * and the second price it won over, both set by the bidding script (LuaBidReporter). The
 * listener reports what happens to it; the offsets and times are ms of the load.
 */
public abstract class DirichletAd<T extends DirichletAd<T, B>, B extends AdBuilder<T, B>> {
    public String requestId = "";
    public String trackId = "";
    public AdCodeBitConfig config;
    public long bp;
    public long fp;
    public long sp;
    public IDirichletAdListener<T, B> listener;
    public DirichletAdRequest adSlot;
    /** When the network was asked, and how long after the load's start. */
    public long startRequestTime;
    public long requestOffset;
    /** When the network answered with the ad. */
    public long fillTime;
    /** How long after the load's start the ad won the bidding. */
    public long winOffset;

    public long getBp() {
        return bp;
    }

    public long getFp() {
        return fp;
    }

    public long getSp() {
        return sp;
    }

    /** The bid price as the networks are told it. */
    public String getBBB() {
        return String.valueOf(bp);
    }

    public String getExtraInfo() {
        return config.getSpaceConfig().extraInfo;
    }

    public AdType getAdType() {
        return config.getAdType();
    }

    /** The network's own id of the ad; "" when it has none. */
    public String getAdnTrackId() {
        return "";
    }

    public DirichletAdRequest getAdSlot() {
        return adSlot;
    }

    /** The ad won the mediation's bidding at the price (the network is told). */
    public void innerWin(long price, String bbb) {
    }

    /** The ad lost at the price, for the reason, to the winner (the network is told). */
    public void innerLoss(long price, String reason, String winner) {
    }

    /** The ad is done with; its network's resources are released. */
    public void destroy() {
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
