/*
 * Holds the exposure-check settings of an ad response and moves them to and from the protobuf wire
 * format. After the master flag (field 1) and the check interval (field 2), each check is a pair
 * of an enable flag and a minimum in fields 3 to 14, and the monitor URLs are repeated field 15. A
 * message is filled either by mergeFrom, which reads until the input ends, or by the static
 * setters on a builder's instance. writeTo emits only values that differ from their defaults, so a
 * zero minimum or a false flag reads back the same as one never set.
 */
package com.tapsdk.tapad.model.entities;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * When a shown ad counts as validly exposed: the checks to run, their thresholds (percent, pixels,
 * milliseconds) and the URLs told of a valid exposure.
 */
public final class TapAdResp$ExposureConfig extends GeneratedMessageLite {
    /**
     * Shared empty message returned by getDefaultInstance; readMessage parses into a fresh
     * instance of its type, so this one stays empty as long as no static setter is handed it.
     */
    private static final TapAdResp$ExposureConfig DEFAULT_INSTANCE = new TapAdResp$ExposureConfig();

    private boolean validationEnabled = false;
    private long checkIntervalMs = 0;
    private boolean screenAreaEnabled = false;
    private int minScreenAreaPercent = 0;
    private boolean adAreaEnabled = false;
    private int minAdAreaPercent = 0;
    private boolean adWidthEnabled = false;
    private int minAdWidthPixel = 0;
    private boolean imageDisplayEnabled = false;
    private int minImageDisplayMs = 0;
    private boolean videoPlayEnabled = false;
    private int minVideoPlayMs = 0;
    private boolean adDisplayEnabled = false;
    private int minAdDisplayMs = 0;
    /**
     * Repeated field 15, kept in wire order; because the list is final, mergeFrom and
     * addValidMonitorUrls append to this one list, and getValidMonitorUrlsList hands out the live
     * list itself.
     */
    private final List<String> validMonitorUrls = new ArrayList<>();

    public static TapAdResp$ExposureConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new TapAdResp$ExposureConfig());
    }

    public boolean getValidationEnabled() {
        return validationEnabled;
    }

    /**
     * Writes straight into the given message; when using a builder, call copyOnWrite first and
     * pass its instance, so a message already returned by build() is not changed.
     */
    public static void setValidationEnabled(TapAdResp$ExposureConfig message, boolean value) {
        message.validationEnabled = value;
    }

    public long getCheckIntervalMs() {
        return checkIntervalMs;
    }

    public static void setCheckIntervalMs(TapAdResp$ExposureConfig message, long value) {
        message.checkIntervalMs = value;
    }

    public boolean getScreenAreaEnabled() {
        return screenAreaEnabled;
    }

    public int getMinScreenAreaPercent() {
        return minScreenAreaPercent;
    }

    public boolean getAdAreaEnabled() {
        return adAreaEnabled;
    }

    public int getMinAdAreaPercent() {
        return minAdAreaPercent;
    }

    public boolean getAdWidthEnabled() {
        return adWidthEnabled;
    }

    public int getMinAdWidthPixel() {
        return minAdWidthPixel;
    }

    public boolean getImageDisplayEnabled() {
        return imageDisplayEnabled;
    }

    public static void setImageDisplayEnabled(TapAdResp$ExposureConfig message, boolean value) {
        message.imageDisplayEnabled = value;
    }

    public int getMinImageDisplayMs() {
        return minImageDisplayMs;
    }

    public static void setMinImageDisplayMs(TapAdResp$ExposureConfig message, int value) {
        message.minImageDisplayMs = value;
    }

    public boolean getVideoPlayEnabled() {
        return videoPlayEnabled;
    }

    public static void setVideoPlayEnabled(TapAdResp$ExposureConfig message, boolean value) {
        message.videoPlayEnabled = value;
    }

    public int getMinVideoPlayMs() {
        return minVideoPlayMs;
    }

    public static void setMinVideoPlayMs(TapAdResp$ExposureConfig message, int value) {
        message.minVideoPlayMs = value;
    }

    public boolean getAdDisplayEnabled() {
        return adDisplayEnabled;
    }

    public int getMinAdDisplayMs() {
        return minAdDisplayMs;
    }

    public List<String> getValidMonitorUrlsList() {
        return validMonitorUrls;
    }

    /**
     * Appends in call order with no check for duplicates; each entry, even an empty string, is
     * written as its own field 15.
     */
    public static void addValidMonitorUrls(TapAdResp$ExposureConfig message, String value) {
        message.validMonitorUrls.add(value);
    }

    @Override
    protected GeneratedMessageLite newMutableInstance() {
        return new TapAdResp$ExposureConfig();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Each writer skips its default value, so a config with only validationEnabled true and
        // checkIntervalMs 500 encodes as just fields 1 and 2.
        writeBool(output, 1, validationEnabled);
        writeInt64(output, 2, checkIntervalMs);
        writeBool(output, 3, screenAreaEnabled);
        writeInt32(output, 4, minScreenAreaPercent);
        writeBool(output, 5, adAreaEnabled);
        writeInt32(output, 6, minAdAreaPercent);
        writeBool(output, 7, adWidthEnabled);
        writeInt32(output, 8, minAdWidthPixel);
        writeBool(output, 9, imageDisplayEnabled);
        writeInt32(output, 10, minImageDisplayMs);
        writeBool(output, 11, videoPlayEnabled);
        writeInt32(output, 12, minVideoPlayMs);
        writeBool(output, 13, adDisplayEnabled);
        writeInt32(output, 14, minAdDisplayMs);
        // Unlike the scalar writers, writeStrings emits every list element, empty strings
        // included.
        writeStrings(output, 15, validMonitorUrls);
    }

    @Override
    public void mergeFrom(CodedInputStream input) throws IOException {
        // readTag returns 0 at the end of the input, which ends the loop; a scalar seen twice
        // keeps the last value read.
        for (int tag; (tag = input.readTag()) != 0; ) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                case 1: validationEnabled = input.readBool(); break;
                case 2: checkIntervalMs = input.readInt64(); break;
                case 3: screenAreaEnabled = input.readBool(); break;
                case 4: minScreenAreaPercent = input.readInt32(); break;
                case 5: adAreaEnabled = input.readBool(); break;
                case 6: minAdAreaPercent = input.readInt32(); break;
                case 7: adWidthEnabled = input.readBool(); break;
                case 8: minAdWidthPixel = input.readInt32(); break;
                case 9: imageDisplayEnabled = input.readBool(); break;
                case 10: minImageDisplayMs = input.readInt32(); break;
                case 11: videoPlayEnabled = input.readBool(); break;
                case 12: minVideoPlayMs = input.readInt32(); break;
                case 13: adDisplayEnabled = input.readBool(); break;
                case 14: minAdDisplayMs = input.readInt32(); break;
                // Appends rather than replaces, so merging the same bytes into one message twice
                // doubles the URL list; readStringRequireUtf8 throws an IOException on bytes that
                // are not valid UTF-8.
                case 15: validMonitorUrls.add(input.readStringRequireUtf8()); break;
                // Field numbers not handled above are skipped together with their payload, so
                // bytes carrying extra fields still parse.
                default: input.skipField(tag);
            }
        }
    }
}
