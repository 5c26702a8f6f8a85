package com.tapsdk.tapad.model.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.tapsdk.tapad.internal.tracker.ExposureTrackerObject;
import com.tapsdk.tapad.internal.tracker.TapADTrackerObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One TapAd ad as the core keeps it, read from the bid response's ad object. It travels to the ad
 * page as a Parcelable: the ad object's bytes, the track-back data and the cached video's path.
 */
public final class AdInfo implements Parcelable {
    public final TapAdResp$AdObject adObject;
    public TrackBackData trackBackData;
    public String trackId = "";
    /** The space the ad was asked for. */
    public Long spaceId;
    public long minaId;
    public long bidPrice;
    /** When the ad may no longer be shown, seconds since the epoch. */
    public long expireTime;
    /** The play time that earns the reward, seconds; never 0. */
    public int incentiveTime;
    public AppInfo appInfo;
    public MaterialInfo materialInfo;
    public RenderStyles renderStyles;
    public RewardConfig rewardConfig;
    public String btnName = "";
    public Map<String, Object> mediaExtraInfoMap = new HashMap<>();
    /** How the user acts on the ad; never null. */
    public InteractionInfo btnInteractionInfo;
    public List<String> viewMonitorUrls;
    public List<String> clickMonitorUrls;
    public List<String> installStartMonitorUrls;
    public List<String> installedMonitorUrls;
    /** Requested when the open-app dialog is answered; __REMINDER_ACTIVATION_ACTION__ is the answer. */
    public List<String> reminderActivationMonitorUrls;
    /** The percentage of installs whose events are sampled. */
    public int sampleRatioInstall;
    public List<String> videoViewMonitorUrls;
    public List<DynamicHeader> monitorHeaders = new ArrayList<>();
    public TapADTrackerObject tapADTrackerObject;

    public AdInfo(TapAdResp$AdObject adObject, TrackBackData trackBackData) {
        this.adObject = adObject;
        this.trackBackData = trackBackData;
        trackId = adObject.getId();
        spaceId = trackBackData.spaceId;
        minaId = adObject.getMinaId();
        bidPrice = adObject.getBidPrice();
        expireTime = adObject.getExpireTime();
        appInfo = new AppInfo(adObject.getApp());
        materialInfo = new MaterialInfo(adObject.getMaterial());
        renderStyles = new RenderStyles(adObject.getOrientation(), adObject.getTemplateStyle());
        btnInteractionInfo = new InteractionInfo(adObject.getInteraction());
        rewardConfig = new RewardConfig(adObject.getRewardConfig());
        btnName = adObject.getBtnName();
        // the reward's play time: the ad's, else the whole video, else 15 s
        incentiveTime = adObject.getIncentiveTime() > 0 ? adObject.getIncentiveTime()
                : materialInfo.videoDuration > 0 ? materialInfo.videoDuration : 15;
        for (TapAdResp$KeyValue extra : adObject.getMediaExtraInfoList()) {
            mediaExtraInfoMap.put(extra.getKey(), extra.getValue());
        }
        viewMonitorUrls = new ArrayList<>(adObject.getViewMonitorUrlsList());
        clickMonitorUrls = new ArrayList<>(adObject.getClickMonitorUrlsList());
        installStartMonitorUrls = new ArrayList<>(adObject.getInstallStartMonitorUrlsList());
        installedMonitorUrls = new ArrayList<>(adObject.getInstalledMonitorUrlsList());
        reminderActivationMonitorUrls = new ArrayList<>(adObject.getReminderActivationMonitorUrlsList());
        sampleRatioInstall = adObject.getSampleRatioInstall();
        videoViewMonitorUrls = new ArrayList<>(adObject.getVideoViewMonitorUrlsList());
        for (TapAdResp$KeyValue header : adObject.getMonitorHeadersList()) {
            monitorHeaders.add(new DynamicHeader(header.getKey(), header.getValue()));
        }
        tapADTrackerObject = new TapADTrackerObject(new ExposureTrackerObject(adObject.getExposure(), trackBackData, trackId, viewMonitorUrls, monitorHeaders), clickMonitorUrls);
    }

    /** The banner's look: 1 train, 2 waves, any other value the template banner. */
    public int getBannerStyle() {
        return adObject.getBannerStyle();
    }

    /** The headers the view monitor URLs are requested with. */
    public List<DynamicHeader> getViewMonitorHeaderListWrapper() {
        return monitorHeaders;
    }

    /** The headers the click monitor URLs are requested with. */
    public List<DynamicHeader> getClickMonitorHeaderListWrapper() {
        return monitorHeaders;
    }

    /** The headers the monitor URLs of this ad are requested with. */
    public List<DynamicHeader> getVideoViewMonitorHeaderListWrapper() {
        return monitorHeaders;
    }

    public List<DynamicHeader> getInstallStartMonitorHeaderListWrapper() {
        return monitorHeaders;
    }

    public List<DynamicHeader> getInstalledMonitorHeaderListWrapper() {
        return monitorHeaders;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeByteArray(adObject.toByteArray());
        out.writeLong(trackBackData.spaceId);
        out.writeString(trackBackData.reqId);
        out.writeString(trackBackData.traceId);
        out.writeString(materialInfo.localVideoPath);
    }

    public static final Creator<AdInfo> CREATOR = new Creator<AdInfo>() {
        @Override
        public AdInfo createFromParcel(Parcel in) {
            TapAdResp$AdObject adObject = (TapAdResp$AdObject) TapAdResp$AdObject.getDefaultInstance().parseNew(in.createByteArray());
            AdInfo info = new AdInfo(adObject, new TrackBackData(in.readLong(), in.readString(), in.readString()));
            info.materialInfo.localVideoPath = in.readString();
            return info;
        }

        @Override
        public AdInfo[] newArray(int size) {
            return new AdInfo[size];
        }
    };
}
