/*
 * Describes the publishing app in a bid request as a protobuf-lite message that nests an app
 * message and an SDK message beside the numeric media id. Callers set fields with the static
 * setters, and writeTo emits them as fields 1 to 3. mergeFrom rebuilds them, reading each nested
 * message through readMessage with that type's default instance as the prototype.
 */
package com.tapsdk.tapad.model.entities;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import java.io.IOException;

/**
 * The media (app) a bid request is made for.
 */
public final class TapAdReq$MediaObject extends GeneratedMessageLite {
    private static final TapAdReq$MediaObject DEFAULT_INSTANCE = new TapAdReq$MediaObject();

    private long mediaId = 0;
    /**
     * Stays null until setApp or a field-2 read assigns it; writeTo passes it to writeMessage
     * either way.
     */
    private TapAdReq$AppObject app = null;
    private TapAdReq$SdkObject sdk = null;

    public static TapAdReq$MediaObject getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new TapAdReq$MediaObject());
    }

    public long getMediaId() {
        return mediaId;
    }

    public static void setMediaId(TapAdReq$MediaObject message, long value) {
        message.mediaId = value;
    }

    public static void setApp(TapAdReq$MediaObject message, TapAdReq$AppObject value) {
        message.app = value;
    }

    public static void setSdk(TapAdReq$MediaObject message, TapAdReq$SdkObject value) {
        message.sdk = value;
    }

    @Override
    protected GeneratedMessageLite newMutableInstance() {
        return new TapAdReq$MediaObject();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        writeInt64(output, 1, mediaId);
        writeMessage(output, 2, app);
        writeMessage(output, 3, sdk);
    }

    @Override
    public void mergeFrom(CodedInputStream input) throws IOException {
        for (int tag; (tag = input.readTag()) != 0; ) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                case 1: mediaId = input.readInt64(); break;
                // Assignment, not merge: if field 2 appears twice in the input, the later app
                // message replaces the earlier one.
                case 2: app = readMessage(input, TapAdReq$AppObject.getDefaultInstance()); break;
                case 3: sdk = readMessage(input, TapAdReq$SdkObject.getDefaultInstance()); break;
                default: input.skipField(tag);
            }
        }
    }
}
