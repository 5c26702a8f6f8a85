/*
 * Identifies the sending SDK in a bid request by a version name and a numeric version code,
 * serialized as fields 1 and 2. The only setters write fixed constants, so an instance carries
 * either those constants, its empty defaults, or whatever mergeFrom read.
 */
package com.tapsdk.tapad.model.entities;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import java.io.IOException;

/**
 * The SDK that sends a bid request.
 */
public final class TapAdReq$SdkObject extends GeneratedMessageLite {
    private static final TapAdReq$SdkObject DEFAULT_INSTANCE = new TapAdReq$SdkObject();

    private String version = "";
    private int versionCode = 0;

    public static TapAdReq$SdkObject getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new TapAdReq$SdkObject());
    }

    /**
     * Takes no value and stamps the literal built into this class. The name and the code are set
     * by separate calls, so a caller that makes only one leaves the other at "" or 0.
     */
    public static void setDefaultVersion(TapAdReq$SdkObject message) {
        message.version = "4.2.0.8";
    }

    public static void setDefaultVersionCode(TapAdReq$SdkObject message) {
        message.versionCode = 40200008;
    }

    @Override
    protected GeneratedMessageLite newMutableInstance() {
        return new TapAdReq$SdkObject();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        writeString(output, 1, version);
        writeInt32(output, 2, versionCode);
    }

    @Override
    public void mergeFrom(CodedInputStream input) throws IOException {
        for (int tag; (tag = input.readTag()) != 0; ) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                case 1: version = input.readStringRequireUtf8(); break;
                // Read as a plain varint int32, matching the writeInt32 call in writeTo.
                case 2: versionCode = input.readInt32(); break;
                default: input.skipField(tag);
            }
        }
    }
}
