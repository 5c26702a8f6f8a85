/*
 * Pairs a landscape and a portrait picture for an ad material as a protobuf-lite message with two
 * optional nested image messages in fields 1 and 2. Callers test hasHorizontalImage or
 * hasVerticalImage before reading, because a picture absent from the parsed input leaves its field
 * null. mergeFrom fills them through readMessage with the image type's default instance as the
 * prototype. writeTo hands both to writeMessage, whether null or not.
 */
package com.tapsdk.tapad.model.entities;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import java.io.IOException;

/**
 * A material's default pictures: one for a landscape screen, one for a portrait screen; either
 * may be missing.
 */
public final class TapAdResp$DefaultImageObject extends GeneratedMessageLite {
    private static final TapAdResp$DefaultImageObject DEFAULT_INSTANCE = new TapAdResp$DefaultImageObject();

    private TapAdResp$ImageObject horizontalImage = null;
    private TapAdResp$ImageObject verticalImage = null;

    public static TapAdResp$DefaultImageObject getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new TapAdResp$DefaultImageObject());
    }

    /**
     * Presence is only a null check, so setHorizontalImage(message, null) makes this false again.
     */
    public boolean hasHorizontalImage() {
        return horizontalImage != null;
    }

    public TapAdResp$ImageObject getHorizontalImage() {
        return horizontalImage;
    }

    public static void setHorizontalImage(TapAdResp$DefaultImageObject message, TapAdResp$ImageObject value) {
        message.horizontalImage = value;
    }

    public boolean hasVerticalImage() {
        return verticalImage != null;
    }

    public TapAdResp$ImageObject getVerticalImage() {
        return verticalImage;
    }

    public static void setVerticalImage(TapAdResp$DefaultImageObject message, TapAdResp$ImageObject value) {
        message.verticalImage = value;
    }

    @Override
    protected GeneratedMessageLite newMutableInstance() {
        return new TapAdResp$DefaultImageObject();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        writeMessage(output, 1, horizontalImage);
        writeMessage(output, 2, verticalImage);
    }

    @Override
    public void mergeFrom(CodedInputStream input) throws IOException {
        for (int tag; (tag = input.readTag()) != 0; ) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                // Assigned, not merged: a second field-1 entry replaces the first picture instead
                // of combining with it.
                case 1: horizontalImage = readMessage(input, TapAdResp$ImageObject.getDefaultInstance()); break;
                case 2: verticalImage = readMessage(input, TapAdResp$ImageObject.getDefaultInstance()); break;
                default: input.skipField(tag);
            }
        }
    }
}
