/*
 * Holds one string pair as protobuf fields 1 and 2, used as the element type of
 * GlobalConfigResponse's experiments and remoteConfig lists. Empty strings are not written, so a
 * pair with an empty value encodes as the key alone and parses back with value "".
 */
package com.tapsdk.tapad.model.entities;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import java.io.IOException;

/**
 * A key and its value (experiments, remote config).
 */
public final class TapAdResp$KeyValue extends GeneratedMessageLite {
    private static final TapAdResp$KeyValue DEFAULT_INSTANCE = new TapAdResp$KeyValue();

    private String key = "";
    private String value = "";

    public static TapAdResp$KeyValue getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new TapAdResp$KeyValue());
    }

    public String getKey() {
        return key;
    }

    /**
     * Changes the given message in place; a pair already added to a GlobalConfigResponse list is
     * the same object, so the change is seen there too.
     */
    public static void setKey(TapAdResp$KeyValue message, String value) {
        message.key = value;
    }

    public String getValue() {
        return value;
    }

    public static void setValue(TapAdResp$KeyValue message, String value) {
        message.value = value;
    }

    @Override
    protected GeneratedMessageLite newMutableInstance() {
        return new TapAdResp$KeyValue();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        writeString(output, 1, key);
        writeString(output, 2, value);
    }

    @Override
    public void mergeFrom(CodedInputStream input) throws IOException {
        for (int tag; (tag = input.readTag()) != 0; ) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                // Both fields must be valid UTF-8, or readStringRequireUtf8 throws an IOException.
                case 1: key = input.readStringRequireUtf8(); break;
                case 2: value = input.readStringRequireUtf8(); break;
                default: input.skipField(tag);
            }
        }
    }
}
