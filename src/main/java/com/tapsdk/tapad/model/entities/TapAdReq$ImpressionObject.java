/*
 * Holds one ad-space slot of a bid request as a protobuf-lite message with a space id, a query
 * string and a mina id. Callers fill it through the static setters, writeTo emits the values as
 * wire fields 1, 2 and 3, and mergeFrom reads them back. newBuilder and newMutableInstance each
 * hand out a fresh instance, while getDefaultInstance always returns the one shared empty
 * instance.
 */
package com.tapsdk.tapad.model.entities;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import java.io.IOException;

/**
 * The ad space a bid request asks an ad for.
 */
public final class TapAdReq$ImpressionObject extends GeneratedMessageLite {
    /**
     * Shared by every caller of getDefaultInstance, so a static setter applied to it would change
     * what all of them see.
     */
    private static final TapAdReq$ImpressionObject DEFAULT_INSTANCE = new TapAdReq$ImpressionObject();

    private long spaceId = 0;
    private String query = "";
    private long minaId = 0;

    public static TapAdReq$ImpressionObject getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new TapAdReq$ImpressionObject());
    }

    public long getSpaceId() {
        return spaceId;
    }

    public static void setSpaceId(TapAdReq$ImpressionObject message, long value) {
        message.spaceId = value;
    }

    public static void setQuery(TapAdReq$ImpressionObject message, String value) {
        message.query = value;
    }

    public static void setMinaId(TapAdReq$ImpressionObject message, long value) {
        message.minaId = value;
    }

    @Override
    protected GeneratedMessageLite newMutableInstance() {
        return new TapAdReq$ImpressionObject();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        writeInt64(output, 1, spaceId);
        writeString(output, 2, query);
        writeInt64(output, 3, minaId);
    }

    @Override
    public void mergeFrom(CodedInputStream input) throws IOException {
        // readTag returns 0 at the end of the input, which ends the loop; any field number not
        // listed falls to skipField, so unknown fields are passed over rather than failing the
        // parse.
        for (int tag; (tag = input.readTag()) != 0; ) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                case 1: spaceId = input.readInt64(); break;
                case 2: query = input.readStringRequireUtf8(); break;
                case 3: minaId = input.readInt64(); break;
                default: input.skipField(tag);
            }
        }
    }
}
