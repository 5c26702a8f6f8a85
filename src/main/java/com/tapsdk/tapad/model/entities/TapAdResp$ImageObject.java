/*
 * Holds one image URL as protobuf string field 1; writeTo skips it when empty, and mergeFrom keeps
 * the last field 1 it sees, so parsing an empty message leaves the URL as the empty string.
 */
package com.tapsdk.tapad.model.entities;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import java.io.IOException;

/**
 * One picture of an ad's material: its address.
 */
public final class TapAdResp$ImageObject extends GeneratedMessageLite {
    private static final TapAdResp$ImageObject DEFAULT_INSTANCE = new TapAdResp$ImageObject();

    /**
     * Starts as the empty string, which is also what a message without field 1 parses to.
     */
    private String imageUrl = "";

    public static TapAdResp$ImageObject getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new TapAdResp$ImageObject());
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Changes the message in place; a null or empty value makes writeTo leave field 1 out.
     */
    public static void setImageUrl(TapAdResp$ImageObject message, String value) {
        message.imageUrl = value;
    }

    @Override
    protected GeneratedMessageLite newMutableInstance() {
        return new TapAdResp$ImageObject();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        writeString(output, 1, imageUrl);
    }

    @Override
    public void mergeFrom(CodedInputStream input) throws IOException {
        for (int tag; (tag = input.readTag()) != 0; ) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                case 1: imageUrl = input.readStringRequireUtf8(); break;
                default: input.skipField(tag);
            }
        }
    }
}
