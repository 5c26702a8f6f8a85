/*
 * Holds one register request as plain fields and converts it to and from the protobuf wire format.
 * Callers fill a new message, from newBuilder or newMutableInstance, through the static setters.
 * writeTo then emits fields 1 to 7 in number order, and mergeFrom reads tags until the input ends.
 * The number passed in writeTo and the case matched in mergeFrom are the wire contract for each
 * field, so the two must stay paired. parseFrom works from the shared DEFAULT_INSTANCE.
 */
package com.tapsdk.tapad.group.entities;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import java.io.IOException;

/**
 * Registers the media with the mediation server; the Lua script request sends the same message.
 */
public final class DirichletSdk$MediaConfigRequest extends GeneratedMessageLite {
    /**
     * Shared empty message returned by getDefaultInstance and used by parseFrom; the static
     * setters would change it for every holder if it were passed to them.
     */
    private static final DirichletSdk$MediaConfigRequest DEFAULT_INSTANCE = new DirichletSdk$MediaConfigRequest();

    private long mediaId = 0;
    private String mediaName = "";
    /**
     * The nested messages stay null until a setter or mergeFrom fills them.
     */
    private DirichletSdk$DeviceObject device = null;
    private DirichletSdk$AppObject app = null;
    private DirichletSdk$SdkObject sdk = null;
    private SdkCommon$AdnDevice adnDevice = null;
    private String globalSettings = "";

    public static DirichletSdk$MediaConfigRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new DirichletSdk$MediaConfigRequest());
    }

    public static DirichletSdk$MediaConfigRequest parseFrom(byte[] data) {
        return (DirichletSdk$MediaConfigRequest) DEFAULT_INSTANCE.parseNew(data);
    }

    public long getMediaId() {
        return mediaId;
    }

    /**
     * Each static setter writes straight into the message it is given, with no copy, so the
     * caller's object is the request that is sent.
     */
    public static void setMediaId(DirichletSdk$MediaConfigRequest message, long value) {
        message.mediaId = value;
    }

    public static void setMediaName(DirichletSdk$MediaConfigRequest message, String value) {
        message.mediaName = value;
    }

    public static void setDevice(DirichletSdk$MediaConfigRequest message, DirichletSdk$DeviceObject value) {
        message.device = value;
    }

    public static void setApp(DirichletSdk$MediaConfigRequest message, DirichletSdk$AppObject value) {
        message.app = value;
    }

    public static void setSdk(DirichletSdk$MediaConfigRequest message, DirichletSdk$SdkObject value) {
        message.sdk = value;
    }

    public static void setAdnDevice(DirichletSdk$MediaConfigRequest message, SdkCommon$AdnDevice value) {
        message.adnDevice = value;
    }

    public static void setGlobalSettings(DirichletSdk$MediaConfigRequest message, String value) {
        message.globalSettings = value;
    }

    @Override
    protected GeneratedMessageLite newMutableInstance() {
        return new DirichletSdk$MediaConfigRequest();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        writeInt64(output, 1, mediaId);
        writeString(output, 2, mediaName);
        writeMessage(output, 3, device);
        writeMessage(output, 4, app);
        writeMessage(output, 5, sdk);
        writeMessage(output, 6, adnDevice);
        writeString(output, 7, globalSettings);
    }

    @Override
    public void mergeFrom(CodedInputStream input) throws IOException {
        // readTag returns 0 at the end of the input, which ends the loop; for example the byte
        // 0x08 gives field number 1 (0x08 >>> 3) with wire type 0, the varint that holds mediaId.
        for (int tag; (tag = input.readTag()) != 0; ) {
            // Only the field number is switched on and the wire type is not checked; unknown
            // numbers go to skipField and are dropped.
            switch (WireFormat.getTagFieldNumber(tag)) {
                case 1: mediaId = input.readInt64(); break;
                // readStringRequireUtf8 throws InvalidProtocolBufferException on bytes that are
                // not valid UTF-8, which aborts the whole merge.
                case 2: mediaName = input.readStringRequireUtf8(); break;
                // Because the read message is assigned, a second occurrence of field 3 replaces
                // the first instead of merging into it.
                case 3: device = readMessage(input, DirichletSdk$DeviceObject.getDefaultInstance()); break;
                case 4: app = readMessage(input, DirichletSdk$AppObject.getDefaultInstance()); break;
                case 5: sdk = readMessage(input, DirichletSdk$SdkObject.getDefaultInstance()); break;
                case 6: adnDevice = readMessage(input, SdkCommon$AdnDevice.getDefaultInstance()); break;
                case 7: globalSettings = input.readStringRequireUtf8(); break;
                default: input.skipField(tag);
            }
        }
    }
}
