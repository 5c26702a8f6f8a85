package com.tapsdk.tapad.model.entities;

/**
 * What an ad shows. materialType 1 is a video, 3 a playable page, 5 an interstitial's.
 */
public final class MaterialInfo {
    public int materialType;
    public String title = "";
    public String description = "";
    public String videoUrl = "";
    public String playableUrl = "";
    /** The video's length, seconds. */
    public int videoDuration;
    /** The downloaded video file, once the core has fetched it; null before. */
    public String localVideoPath;

    public MaterialInfo(TapAdResp$MaterialObject material) {
        if (material == null) {
            return;
        }
        materialType = material.getMaterialType();
        title = material.getTitle();
        description = material.getDescription();
        videoUrl = material.getVideoUrl();
        playableUrl = material.getPlayableUrl();
        videoDuration = material.getVideoDuration();
    }

    public boolean isPlayable() {
        return materialType == 3 || !playableUrl.isEmpty();
    }
}
