package com.tapsdk.tapad.model.entities;

import com.tapsdk.tapad.DefaultImages;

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
    /** The pictures of an image ad (a splash), by screen orientation; null when the material has none. */
    public DefaultImages defaultImages;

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
        if (material.hasDefaultImages()) {
            defaultImages = new DefaultImages(material.getDefaultImages());
        }
    }

    public boolean isPlayable() {
        return materialType == 3 || !playableUrl.isEmpty();
    }
}
