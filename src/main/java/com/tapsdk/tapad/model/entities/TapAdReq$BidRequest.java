/*
 * Describes a bid request in the protobuf wire format: three strings, a 64-bit number and four
 * nested messages, under fixed field numbers 1 to 8. A caller builds it through newBuilder and the
 * static setters, and calls setDefaultApiVersion to fill field 1. writeTo then encodes the fields
 * in ascending number order, while parseFrom and mergeFrom turn bytes back into one. The nested
 * media, device, impression and adnDevice messages are held by reference to whatever the caller
 * set.
 */
package com.tapsdk.tapad.model.entities;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import java.io.IOException;

/**
 * One bid request to the TapAd ad server: the media, the device, and the space asked for.
 */
public final class TapAdReq$BidRequest extends GeneratedMessageLite {
    private static final TapAdReq$BidRequest DEFAULT_INSTANCE = new TapAdReq$BidRequest();

    private String apiVersion = "";
    private String requestId = "";
    /**
     * The nested messages stay null until they are set or parsed, so getMedia and getImpression
     * can return null.
     */
    private TapAdReq$MediaObject media = null;
    private TapAdReq$DeviceObject device = null;
    private long mediaUin = 0;
    private TapAdReq$ImpressionObject impression = null;
    private String sandboxEnvironment = "";
    private TapAdReq$AdnDevice adnDevice = null;

    public static TapAdReq$BidRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new TapAdReq$BidRequest());
    }

    /**
     * Decoding runs through the shared empty instance, and the result is cast to this type, so
     * parseNew must hand back a TapAdReq$BidRequest.
     */
    public static TapAdReq$BidRequest parseFrom(byte[] data) {
        return (TapAdReq$BidRequest) DEFAULT_INSTANCE.parseNew(data);
    }

    public String getRequestId() {
        return requestId;
    }

    public static void setRequestId(TapAdReq$BidRequest message, String value) {
        message.requestId = value;
    }

    public TapAdReq$MediaObject getMedia() {
        return media;
    }

    public static void setMedia(TapAdReq$BidRequest message, TapAdReq$MediaObject value) {
        message.media = value;
    }

    public static void setDevice(TapAdReq$BidRequest message, TapAdReq$DeviceObject value) {
        message.device = value;
    }

    public static void setMediaUin(TapAdReq$BidRequest message, long value) {
        message.mediaUin = value;
    }

    public TapAdReq$ImpressionObject getImpression() {
        return impression;
    }

    public static void setImpression(TapAdReq$BidRequest message, TapAdReq$ImpressionObject value) {
        message.impression = value;
    }

    public static void setSandboxEnvironment(TapAdReq$BidRequest message, String value) {
        message.sandboxEnvironment = value;
    }

    public static void setAdnDevice(TapAdReq$BidRequest message, TapAdReq$AdnDevice value) {
        message.adnDevice = value;
    }

    /** The version of the bid API this SDK speaks. */
    public static void setDefaultApiVersion(TapAdReq$BidRequest message) {
        // Field 1 has no setter that takes a value, so apart from parsing this is the only way it
        // gets filled.
        message.apiVersion = "2";
    }

    @Override
    protected GeneratedMessageLite newMutableInstance() {
        return new TapAdReq$BidRequest();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        writeString(output, 1, apiVersion);
        writeString(output, 2, requestId);
        writeMessage(output, 3, media);
        writeMessage(output, 4, device);
        // mediaUin is encoded as int64, and under protobuf's varint rules a negative value takes
        // ten bytes.
        writeInt64(output, 5, mediaUin);
        writeMessage(output, 6, impression);
        writeString(output, 7, sandboxEnvironment);
        writeMessage(output, 8, adnDevice);
    }

    @Override
    public void mergeFrom(CodedInputStream input) throws IOException {
        for (int tag; (tag = input.readTag()) != 0; ) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                case 1: apiVersion = input.readStringRequireUtf8(); break;
                case 2: requestId = input.readStringRequireUtf8(); break;
                // A nested message is read against its type's empty default instance, not against
                // the current value. A second occurrence of the same field number therefore
                // replaces the first rather than merging into it.
                case 3: media = readMessage(input, TapAdReq$MediaObject.getDefaultInstance()); break;
                case 4: device = readMessage(input, TapAdReq$DeviceObject.getDefaultInstance()); break;
                case 5: mediaUin = input.readInt64(); break;
                case 6: impression = readMessage(input, TapAdReq$ImpressionObject.getDefaultInstance()); break;
                case 7: sandboxEnvironment = input.readStringRequireUtf8(); break;
                case 8: adnDevice = readMessage(input, TapAdReq$AdnDevice.getDefaultInstance()); break;
                default: input.skipField(tag);
            }
        }
    }
}
