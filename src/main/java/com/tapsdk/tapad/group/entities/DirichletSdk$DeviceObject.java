/*
 * Holds the device description as a protobuf-lite message of eleven fields numbered 1 to 11. The
 * static setters fill it after newBuilder, and writeTo serializes it. The class has no getters, so
 * its values leave it only through writeTo, and mergeFrom reads the same numbering back.
 */
package com.tapsdk.tapad.group.entities;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import java.io.IOException;

/**
 * The device part of the mediation requests (os_type 1 is Android).
 */
public final class DirichletSdk$DeviceObject extends GeneratedMessageLite {
    /**
     * One instance shared by every caller of getDefaultInstance. The static setters write into
     * whatever instance they receive, so passing this one to a setter would change the device
     * every caller sees.
     */
    private static final DirichletSdk$DeviceObject DEFAULT_INSTANCE = new DirichletSdk$DeviceObject();

    private int osType = 0;
    private String osVersion = "";
    private String model = "";
    private String brand = "";
    private String manufacturer = "";
    /**
     * Width and height are plain ints that no setter checks, so zero or negative values are stored
     * and written as given.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * The identifier fields start as empty strings, so a fresh object holds no null here. No
     * setter checks its argument, though, so a null passed in would be stored.
     */
    private String androidId = "";
    private String oaid = "";
    private String deviceId = "";
    private String userAgent = "";

    public static DirichletSdk$DeviceObject getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new DirichletSdk$DeviceObject());
    }

    public static void setOsType(DirichletSdk$DeviceObject message, int value) {
        message.osType = value;
    }

    public static void setOsVersion(DirichletSdk$DeviceObject message, String value) {
        message.osVersion = value;
    }

    public static void setModel(DirichletSdk$DeviceObject message, String value) {
        message.model = value;
    }

    public static void setBrand(DirichletSdk$DeviceObject message, String value) {
        message.brand = value;
    }

    public static void setManufacturer(DirichletSdk$DeviceObject message, String value) {
        message.manufacturer = value;
    }

    public static void setScreenWidth(DirichletSdk$DeviceObject message, int value) {
        message.screenWidth = value;
    }

    public static void setScreenHeight(DirichletSdk$DeviceObject message, int value) {
        message.screenHeight = value;
    }

    public static void setAndroidId(DirichletSdk$DeviceObject message, String value) {
        message.androidId = value;
    }

    public static void setOaid(DirichletSdk$DeviceObject message, String value) {
        message.oaid = value;
    }

    public static void setDeviceId(DirichletSdk$DeviceObject message, String value) {
        message.deviceId = value;
    }

    public static void setUserAgent(DirichletSdk$DeviceObject message, String value) {
        message.userAgent = value;
    }

    @Override
    protected GeneratedMessageLite newMutableInstance() {
        return new DirichletSdk$DeviceObject();
    }

    /**
     * Field numbers follow declaration order and must match the cases in mergeFrom. Renumbering
     * one side alone would make a written device read back into different fields.
     */
    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        writeInt32(output, 1, osType);
        writeString(output, 2, osVersion);
        writeString(output, 3, model);
        writeString(output, 4, brand);
        writeString(output, 5, manufacturer);
        writeInt32(output, 6, screenWidth);
        writeInt32(output, 7, screenHeight);
        writeString(output, 8, androidId);
        writeString(output, 9, oaid);
        writeString(output, 10, deviceId);
        writeString(output, 11, userAgent);
    }

    @Override
    public void mergeFrom(CodedInputStream input) throws IOException {
        // Reads until readTag returns 0, and a field number above 11 is skipped. A malformed UTF-8
        // string makes readStringRequireUtf8 throw, leaving set only the fields read before it.
        for (int tag; (tag = input.readTag()) != 0; ) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                case 1: osType = input.readInt32(); break;
                case 2: osVersion = input.readStringRequireUtf8(); break;
                case 3: model = input.readStringRequireUtf8(); break;
                case 4: brand = input.readStringRequireUtf8(); break;
                case 5: manufacturer = input.readStringRequireUtf8(); break;
                case 6: screenWidth = input.readInt32(); break;
                case 7: screenHeight = input.readInt32(); break;
                case 8: androidId = input.readStringRequireUtf8(); break;
                case 9: oaid = input.readStringRequireUtf8(); break;
                case 10: deviceId = input.readStringRequireUtf8(); break;
                case 11: userAgent = input.readStringRequireUtf8(); break;
                default: input.skipField(tag);
            }
        }
    }
}
