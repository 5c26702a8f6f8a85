/*
 * Forms the global config request as a protobuf message of seven fields: the media id, the SDK's
 * fixed version and platform, the WeChat SDK state, a device message, a device id string and the
 * server-given device id. setSdkVersion and setPlatform take no value and store constants, while
 * the other setters store what the caller passes. writeTo encodes fields 1 to 7 in order, and
 * parseFrom with mergeFrom reads them back by the same numbers.
 */
package com.tapsdk.tapad.model.entities;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import java.io.IOException;

/**
 * Asks the TapAd server for the global config; wx_sdk_state is 1 when the WeChat SDK is present, else 2.
 */
public final class TapAdReq$GlobalConfigRequest extends GeneratedMessageLite {
    private static final TapAdReq$GlobalConfigRequest DEFAULT_INSTANCE = new TapAdReq$GlobalConfigRequest();

    private long mediaId = 0;
    private String sdkVersion = "";
    private int platform = 0;
    /**
     * Stays 0 until setWxSdkState runs, which is neither of the two states the class comment
     * names.
     */
    private int wxSdkState = 0;
    private TapAdReq$DeviceObject device = null;
    /**
     * deviceId is a plain string kept apart from the nested adnDevice message; they are separate
     * fields, 6 and 7.
     */
    private String deviceId = "";
    private TapAdReq$AdnDevice adnDevice = null;

    public static TapAdReq$GlobalConfigRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new TapAdReq$GlobalConfigRequest());
    }

    /**
     * Decoding runs through the shared empty instance, and the result is cast to this type, so
     * parseNew must hand back a TapAdReq$GlobalConfigRequest.
     */
    public static TapAdReq$GlobalConfigRequest parseFrom(byte[] data) {
        return (TapAdReq$GlobalConfigRequest) DEFAULT_INSTANCE.parseNew(data);
    }

    public long getMediaId() {
        return mediaId;
    }

    public static void setMediaId(TapAdReq$GlobalConfigRequest message, long value) {
        message.mediaId = value;
    }

    /** The SDK version is the SDK's own, not the caller's. */
    public static void setSdkVersion(TapAdReq$GlobalConfigRequest message) {
        message.sdkVersion = "4.2.0.8";
    }

    /** Platform 1 is Android. */
    public static void setPlatform(TapAdReq$GlobalConfigRequest message) {
        message.platform = 1;
    }

    /**
     * Stores any int without a check, so the caller must pass 1 or 2 itself.
     */
    public static void setWxSdkState(TapAdReq$GlobalConfigRequest message, int value) {
        message.wxSdkState = value;
    }

    public static void setDevice(TapAdReq$GlobalConfigRequest message, TapAdReq$DeviceObject value) {
        message.device = value;
    }

    public static void setDeviceId(TapAdReq$GlobalConfigRequest message, String value) {
        message.deviceId = value;
    }

    public static void setAdnDevice(TapAdReq$GlobalConfigRequest message, TapAdReq$AdnDevice value) {
        message.adnDevice = value;
    }

    @Override
    protected GeneratedMessageLite newMutableInstance() {
        return new TapAdReq$GlobalConfigRequest();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        writeInt64(output, 1, mediaId);
        writeString(output, 2, sdkVersion);
        writeInt32(output, 3, platform);
        writeInt32(output, 4, wxSdkState);
        writeMessage(output, 5, device);
        writeString(output, 6, deviceId);
        writeMessage(output, 7, adnDevice);
    }

    @Override
    public void mergeFrom(CodedInputStream input) throws IOException {
        for (int tag; (tag = input.readTag()) != 0; ) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                // mediaId is read as int64, matching writeInt64 in writeTo, so ids above 2^31 - 1
                // survive the round trip.
                case 1: mediaId = input.readInt64(); break;
                case 2: sdkVersion = input.readStringRequireUtf8(); break;
                case 3: platform = input.readInt32(); break;
                case 4: wxSdkState = input.readInt32(); break;
                case 5: device = readMessage(input, TapAdReq$DeviceObject.getDefaultInstance()); break;
                case 6: deviceId = input.readStringRequireUtf8(); break;
                case 7: adnDevice = readMessage(input, TapAdReq$AdnDevice.getDefaultInstance()); break;
                default: input.skipField(tag);
            }
        }
    }
}
