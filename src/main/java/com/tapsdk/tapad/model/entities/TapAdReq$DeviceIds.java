package com.tapsdk.tapad.model.entities;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import java.io.IOException;

/**
 * Device ids sent to the TapAd servers.
 */
public final class TapAdReq$DeviceIds extends GeneratedMessageLite {
    private static final TapAdReq$DeviceIds DEFAULT_INSTANCE = new TapAdReq$DeviceIds();

    private String transitionIds = "";

    public static TapAdReq$DeviceIds getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new TapAdReq$DeviceIds());
    }

    public static void setTransitionIds(TapAdReq$DeviceIds message, String value) {
        message.transitionIds = value;
    }

    @Override
    protected GeneratedMessageLite newMutableInstance() {
        return new TapAdReq$DeviceIds();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        writeString(output, 1, transitionIds);
    }

    @Override
    public void mergeFrom(CodedInputStream input) throws IOException {
        for (int tag; (tag = input.readTag()) != 0; ) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                case 1: transitionIds = input.readStringRequireUtf8(); break;
                default: input.skipField(tag);
            }
        }
    }
}
