/*
 * Bundles three player identifiers of a bid request as strings in one protobuf-lite message. They
 * are written and read as fields 1, 2 and 3, in the order guid, open id and client id. Each starts
 * as the empty string and changes only through its static setter or mergeFrom.
 */
package com.tapsdk.tapad.model.entities;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import java.io.IOException;

/**
 * The TapTap ids of the player: the SDK's guid, the account's open id and the client id.
 */
public final class TapAdReq$TapIds extends GeneratedMessageLite {
    private static final TapAdReq$TapIds DEFAULT_INSTANCE = new TapAdReq$TapIds();

    /**
     * The empty-string defaults mean a message with no setter calls still holds three non-null
     * strings for writeTo.
     */
    private String guid = "";
    private String openId = "";
    private String clientId = "";

    public static TapAdReq$TapIds getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new TapAdReq$TapIds());
    }

    public static void setGuid(TapAdReq$TapIds message, String value) {
        message.guid = value;
    }

    public static void setOpenId(TapAdReq$TapIds message, String value) {
        message.openId = value;
    }

    public static void setClientId(TapAdReq$TapIds message, String value) {
        message.clientId = value;
    }

    @Override
    protected GeneratedMessageLite newMutableInstance() {
        return new TapAdReq$TapIds();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        writeString(output, 1, guid);
        writeString(output, 2, openId);
        writeString(output, 3, clientId);
    }

    @Override
    public void mergeFrom(CodedInputStream input) throws IOException {
        for (int tag; (tag = input.readTag()) != 0; ) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                // readStringRequireUtf8 throws InvalidProtocolBufferException on malformed UTF-8,
                // so one bad id aborts this parse rather than being skipped.
                case 1: guid = input.readStringRequireUtf8(); break;
                case 2: openId = input.readStringRequireUtf8(); break;
                case 3: clientId = input.readStringRequireUtf8(); break;
                default: input.skipField(tag);
            }
        }
    }
}
