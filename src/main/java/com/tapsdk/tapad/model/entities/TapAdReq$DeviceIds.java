/*
 * Groups a request's device identifiers into nine protobuf fields: eight strings plus the nested
 * tapIds message under number 2. The plain and digest form of each id sit in neighbouring fields
 * (3 and 4, 5 and 6, 7 and 8), and vaid in field 9 has no digest partner here. The setters assign
 * values as given and compute nothing, so any digest must be made by the caller before it is set.
 * writeTo and mergeFrom share the numbering and must be changed together.
 */
package com.tapsdk.tapad.model.entities;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import java.io.IOException;

/**
 * Device ids sent to the TapAd servers; the encrypted ones are lowercase MD5 digests.
 */
public final class TapAdReq$DeviceIds extends GeneratedMessageLite {
    /**
     * Shared empty template, also passed to readMessage by messages that nest this one; it must
     * never be handed to a setter.
     */
    private static final TapAdReq$DeviceIds DEFAULT_INSTANCE = new TapAdReq$DeviceIds();

    private String transitionIds = "";
    /**
     * Stays null until setTapIds or mergeFrom supplies a message.
     */
    private TapAdReq$TapIds tapIds = null;
    private String imei = "";
    private String encryptedImei = "";
    private String oaid = "";
    private String encryptedOaid = "";
    private String aaid = "";
    private String encryptedAaid = "";
    private String vaid = "";

    public static TapAdReq$DeviceIds getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new TapAdReq$DeviceIds());
    }

    public static void setTransitionIds(TapAdReq$DeviceIds message, String value) {
        message.transitionIds = value;
    }

    public static void setTapIds(TapAdReq$DeviceIds message, TapAdReq$TapIds value) {
        message.tapIds = value;
    }

    public static void setImei(TapAdReq$DeviceIds message, String value) {
        message.imei = value;
    }

    /**
     * Stores the value exactly as passed; it neither hashes nor lowercases it, and the same holds
     * for the other encrypted setters.
     */
    public static void setEncryptedImei(TapAdReq$DeviceIds message, String value) {
        message.encryptedImei = value;
    }

    public static void setOaid(TapAdReq$DeviceIds message, String value) {
        message.oaid = value;
    }

    public static void setEncryptedOaid(TapAdReq$DeviceIds message, String value) {
        message.encryptedOaid = value;
    }

    public static void setAaid(TapAdReq$DeviceIds message, String value) {
        message.aaid = value;
    }

    public static void setEncryptedAaid(TapAdReq$DeviceIds message, String value) {
        message.encryptedAaid = value;
    }

    public static void setVaid(TapAdReq$DeviceIds message, String value) {
        message.vaid = value;
    }

    @Override
    protected GeneratedMessageLite newMutableInstance() {
        return new TapAdReq$DeviceIds();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        writeString(output, 1, transitionIds);
        writeMessage(output, 2, tapIds);
        writeString(output, 3, imei);
        writeString(output, 4, encryptedImei);
        writeString(output, 5, oaid);
        writeString(output, 6, encryptedOaid);
        writeString(output, 7, aaid);
        writeString(output, 8, encryptedAaid);
        writeString(output, 9, vaid);
    }

    @Override
    public void mergeFrom(CodedInputStream input) throws IOException {
        for (int tag; (tag = input.readTag()) != 0; ) {
            // Unknown numbers fall to skipField, and a repeated number keeps its last value. A
            // string that is not valid UTF-8 makes readStringRequireUtf8 throw, which ends the
            // merge with the fields read so far already set.
            switch (WireFormat.getTagFieldNumber(tag)) {
                case 1: transitionIds = input.readStringRequireUtf8(); break;
                case 2: tapIds = readMessage(input, TapAdReq$TapIds.getDefaultInstance()); break;
                case 3: imei = input.readStringRequireUtf8(); break;
                case 4: encryptedImei = input.readStringRequireUtf8(); break;
                case 5: oaid = input.readStringRequireUtf8(); break;
                case 6: encryptedOaid = input.readStringRequireUtf8(); break;
                case 7: aaid = input.readStringRequireUtf8(); break;
                case 8: encryptedAaid = input.readStringRequireUtf8(); break;
                case 9: vaid = input.readStringRequireUtf8(); break;
                default: input.skipField(tag);
            }
        }
    }
}
