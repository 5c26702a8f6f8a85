package com.tapsdk.tapad.group.config;

import com.tapsdk.tapad.group.AdNetworkType;

import java.util.HashMap;
import java.util.Map;

/**
 * What one network adapter is initialised with: the media's ids and what the media allows. Final,
 * because the adapters' init is looked up with this exact class.
 */
public final class MediaConfig {
    public String mediaId = "";
    public String mediaName = "";
    public String mediaKey = "";
    public String tapClientId = "";
    public String data = "";
    public AdNetworkType type = AdNetworkType.UNKOWN;
    public boolean isCanUseLocation;
    public boolean isDebug;
    public boolean isCanUsePhoneState;
    public boolean isCanUseWifiState;
    public boolean isCanUseWriteExternal;
    public boolean isCanGetInstallList;
    public boolean isCanUseAndroidId;
    public boolean enableShake;
    public boolean isCanUseRecordAudio;
    public boolean isSupportMultiProcess;
    public boolean isAllowShowNotify;
    public boolean isPreLoad;
    public boolean isSoate;
    public int directDownloadNetworkType;
    public int theme;
    public long channel;

    public String getMediaId() {
        return mediaId;
    }

    /** What the bidding script sees of the network (the media_configs items). */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("media_id", mediaId);
        map.put("media_name", mediaName);
        map.put("type", type.getValue());
        return map;
    }
}
