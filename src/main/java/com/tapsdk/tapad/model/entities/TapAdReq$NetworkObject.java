/*
 * Carries the device's connection type in a bid request as a one-field protobuf-lite message. The
 * type is kept as the enum's wire number, so it can be written and read back as field 1.
 */
package com.tapsdk.tapad.model.entities;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import com.tapsdk.tapad.ConnectType;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import java.io.IOException;

/**
 * The network the device is on.
 */
public final class TapAdReq$NetworkObject extends GeneratedMessageLite {
    private static final TapAdReq$NetworkObject DEFAULT_INSTANCE = new TapAdReq$NetworkObject();

    /**
     * Stored as the raw enum number rather than a ConnectType, so a number read by mergeFrom that
     * matches no constant is still kept as is.
     */
    private int connectType = 0;

    public static TapAdReq$NetworkObject getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new TapAdReq$NetworkObject());
    }

    public static void setConnectType(TapAdReq$NetworkObject message, ConnectType value) {
        // A null value throws NullPointerException here, since getNumber is called on it.
        message.connectType = value.getNumber();
    }

    @Override
    protected GeneratedMessageLite newMutableInstance() {
        return new TapAdReq$NetworkObject();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        writeInt32(output, 1, connectType);
    }

    @Override
    public void mergeFrom(CodedInputStream input) throws IOException {
        for (int tag; (tag = input.readTag()) != 0; ) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                // readEnum decodes a varint into an int without checking it against the
                // ConnectType constants.
                case 1: connectType = input.readEnum(); break;
                default: input.skipField(tag);
            }
        }
    }
}
