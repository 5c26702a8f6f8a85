/*
 * Maps an ad's material to protobuf: type and video duration as int32, then title, description,
 * video URL and playable URL as strings, plus an optional nested DefaultImageObject. Field numbers
 * run 1, 2, 3, 5, 6, 9 and 11, and mergeFrom skips any other number together with its payload.
 * Defaults are not written, so a material with type 0 and no video encodes only the strings that
 * are set.
 */
package com.tapsdk.tapad.model.entities;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import java.io.IOException;

/**
 * What an ad shows: material_type 1 is a video, 3 a playable page; video_duration is in seconds;
 * default_images the pictures of an image ad (a splash).
 */
public final class TapAdResp$MaterialObject extends GeneratedMessageLite {
    private static final TapAdResp$MaterialObject DEFAULT_INSTANCE = new TapAdResp$MaterialObject();

    private int materialType = 0;
    private String title = "";
    private String description = "";
    private String videoUrl = "";
    /**
     * In seconds, per the class comment; 0 is both the unset value and a zero-length video, and is
     * not written.
     */
    private int videoDuration = 0;
    private String playableUrl = "";
    /**
     * Null until set or parsed, and getDefaultImages returns it as is, so callers check
     * hasDefaultImages before reading it.
     */
    private TapAdResp$DefaultImageObject defaultImages = null;

    public static TapAdResp$MaterialObject getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new TapAdResp$MaterialObject());
    }

    public int getMaterialType() {
        return materialType;
    }

    public static void setMaterialType(TapAdResp$MaterialObject message, int value) {
        message.materialType = value;
    }

    public String getTitle() {
        return title;
    }

    public static void setTitle(TapAdResp$MaterialObject message, String value) {
        message.title = value;
    }

    public String getDescription() {
        return description;
    }

    public static void setDescription(TapAdResp$MaterialObject message, String value) {
        message.description = value;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public static void setVideoUrl(TapAdResp$MaterialObject message, String value) {
        message.videoUrl = value;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    /**
     * Stored without a range check; a negative duration is written as a ten-byte varint, as
     * protobuf always encodes negative int32 values.
     */
    public static void setVideoDuration(TapAdResp$MaterialObject message, int value) {
        message.videoDuration = value;
    }

    public String getPlayableUrl() {
        return playableUrl;
    }

    public static void setPlayableUrl(TapAdResp$MaterialObject message, String value) {
        message.playableUrl = value;
    }

    public boolean hasDefaultImages() {
        return defaultImages != null;
    }

    public TapAdResp$DefaultImageObject getDefaultImages() {
        return defaultImages;
    }

    /**
     * Passing null removes field 11 from the next writeTo and makes hasDefaultImages false.
     */
    public static void setDefaultImages(TapAdResp$MaterialObject message, TapAdResp$DefaultImageObject value) {
        message.defaultImages = value;
    }

    @Override
    protected GeneratedMessageLite newMutableInstance() {
        return new TapAdResp$MaterialObject();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        writeInt32(output, 1, materialType);
        writeString(output, 2, title);
        writeString(output, 3, description);
        writeString(output, 5, videoUrl);
        writeInt32(output, 6, videoDuration);
        writeString(output, 9, playableUrl);
        // The nested images are serialized first and then written as one length-delimited field
        // 11; a null reference writes nothing.
        writeMessage(output, 11, defaultImages);
    }

    @Override
    public void mergeFrom(CodedInputStream input) throws IOException {
        for (int tag; (tag = input.readTag()) != 0; ) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                case 1: materialType = input.readInt32(); break;
                case 2: title = input.readStringRequireUtf8(); break;
                case 3: description = input.readStringRequireUtf8(); break;
                case 5: videoUrl = input.readStringRequireUtf8(); break;
                case 6: videoDuration = input.readInt32(); break;
                case 9: playableUrl = input.readStringRequireUtf8(); break;
                // A repeated field 11 replaces the earlier images with a newly parsed object
                // instead of merging into them.
                case 11: defaultImages = readMessage(input, TapAdResp$DefaultImageObject.getDefaultInstance()); break;
                default: input.skipField(tag);
            }
        }
    }
}
