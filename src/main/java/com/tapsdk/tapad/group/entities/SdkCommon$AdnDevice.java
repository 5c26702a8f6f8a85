/*
 * Carries three device id strings as fields 1 to 3. Requests send one, filled through the static
 * setters. SpaceConfigResponse reads one back, and its only getter, getDeviceId, returns the
 * server-assigned id.
 */
package com.tapsdk.tapad.group.entities;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import java.io.IOException;

/**
 * A device's ids as the mediation servers know them. device_id is the id the server assigns; the SDK keeps it (DeviceInfo.setDeviceId).
 */
public final class SdkCommon$AdnDevice extends GeneratedMessageLite {
    private static final SdkCommon$AdnDevice DEFAULT_INSTANCE = new SdkCommon$AdnDevice();

    /**
     * All three start as empty strings rather than null, so writeTo always has a String to pass.
     */
    private String primaryId = "";
    private String secondaryId = "";
    private String deviceId = "";

    public static SdkCommon$AdnDevice getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new SdkCommon$AdnDevice());
    }

    public static void setPrimaryId(SdkCommon$AdnDevice message, String value) {
        message.primaryId = value;
    }

    public static void setSecondaryId(SdkCommon$AdnDevice message, String value) {
        message.secondaryId = value;
    }

    public static void setDeviceId(SdkCommon$AdnDevice message, String value) {
        message.deviceId = value;
    }

    /**
     * Returns the field as last read or set; a message without field 3 keeps its initial value.
     */
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    protected GeneratedMessageLite newMutableInstance() {
        return new SdkCommon$AdnDevice();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        writeString(output, 1, primaryId);
        writeString(output, 2, secondaryId);
        writeString(output, 3, deviceId);
    }

    @Override
    public void mergeFrom(CodedInputStream input) throws IOException {
        // Unknown numbers are skipped, and a field that repeats keeps its last value.
        for (int tag; (tag = input.readTag()) != 0; ) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                case 1: primaryId = input.readStringRequireUtf8(); break;
                case 2: secondaryId = input.readStringRequireUtf8(); break;
                case 3: deviceId = input.readStringRequireUtf8(); break;
                default: input.skipField(tag);
            }
        }
    }
}
