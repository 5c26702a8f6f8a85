/*
 * Carries a latitude and longitude as protobuf fields 1 and 2, both doubles. The static setters
 * fill them, writeTo encodes them and mergeFrom decodes them.
 */
package com.tapsdk.tapad.model.entities;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import java.io.IOException;

/**
 * Where the device is, in degrees.
 */
public final class TapAdReq$GeoObject extends GeneratedMessageLite {
    /**
     * Shared empty template used when a device message reads its nested geo; it must not be given
     * to the setters.
     */
    private static final TapAdReq$GeoObject DEFAULT_INSTANCE = new TapAdReq$GeoObject();

    /**
     * Both fields start at 0, so a message whose setters never ran carries the point 0, 0.
     */
    private double latitude = 0;
    private double longitude = 0;

    public static TapAdReq$GeoObject getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new TapAdReq$GeoObject());
    }

    public static void setLatitude(TapAdReq$GeoObject message, double value) {
        message.latitude = value;
    }

    public static void setLongitude(TapAdReq$GeoObject message, double value) {
        message.longitude = value;
    }

    @Override
    protected GeneratedMessageLite newMutableInstance() {
        return new TapAdReq$GeoObject();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        writeDouble(output, 1, latitude);
        writeDouble(output, 2, longitude);
    }

    @Override
    public void mergeFrom(CodedInputStream input) throws IOException {
        for (int tag; (tag = input.readTag()) != 0; ) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                // readDouble reads the 8-byte fixed64 wire form, so each coordinate takes 8 bytes
                // plus its tag whatever its value.
                case 1: latitude = input.readDouble(); break;
                case 2: longitude = input.readDouble(); break;
                default: input.skipField(tag);
            }
        }
    }
}
