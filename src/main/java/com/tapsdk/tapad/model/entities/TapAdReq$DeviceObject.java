/*
 * Collects a device's hardware, system, memory, network, location and id data into one protobuf
 * message of 23 fields. Callers build it with newBuilder and the static setters. Nested messages
 * (ids, network, geo) are held by reference, enums are stored as their numbers, and the
 * installed-app list is copied in. writeTo encodes fields 1 to 23 in ascending order and mergeFrom
 * reads them back by the same numbers, so any renumbering must touch both methods.
 * TapAdReq$BidRequest and TapAdReq$GlobalConfigRequest each hold one of these as their device
 * field.
 */
package com.tapsdk.tapad.model.entities;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import com.tapsdk.tapad.AdModel;
import com.tapsdk.tapad.DeviceType;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device part of the TapAd requests; rom_size and the memories are in bytes.
 */
public final class TapAdReq$DeviceObject extends GeneratedMessageLite {
    /**
     * Shared empty template used as the prototype when other messages read a nested device; the
     * setters would change it for every user if it were passed to them.
     */
    private static final TapAdReq$DeviceObject DEFAULT_INSTANCE = new TapAdReq$DeviceObject();

    private String ifa = "";
    private String osVersion = "";
    private String model = "";
    private String brand = "";
    private String buildFingerprint = "";
    private String product = "";
    private String manufacturer = "";
    private String deviceName = "";
    private String hardware = "";
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * deviceType and adModel keep the enum's wire number rather than the enum itself, so the
     * number that mergeFrom reads can be stored as it is.
     */
    private int deviceType = 0;
    /**
     * The memory sizes and romSize are longs so that byte counts above 2^31 - 1 fit. For example,
     * 6 GB is 6,442,450,944 bytes, which would overflow an int.
     */
    private long totalMemory = 0;
    private long freeMemory = 0;
    private long romSize = 0;
    private TapAdReq$DeviceIds ids = null;
    private String otherInfo = "";
    private TapAdReq$NetworkObject network = null;
    private int adModel = 0;
    private TapAdReq$GeoObject geo = null;
    /**
     * The list is final and never replaced, so setInstalledApps and mergeFrom change its contents
     * in place.
     */
    private final List<String> installedApps = new ArrayList<>();
    private String userAgent = "";
    private int osType = 0;

    public static TapAdReq$DeviceObject getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new TapAdReq$DeviceObject());
    }

    public static void setOsVersion(TapAdReq$DeviceObject message, String value) {
        message.osVersion = value;
    }

    public static void setModel(TapAdReq$DeviceObject message, String value) {
        message.model = value;
    }

    public static void setBrand(TapAdReq$DeviceObject message, String value) {
        message.brand = value;
    }

    public static void setBuildFingerprint(TapAdReq$DeviceObject message, String value) {
        message.buildFingerprint = value;
    }

    public static void setProduct(TapAdReq$DeviceObject message, String value) {
        message.product = value;
    }

    public static void setManufacturer(TapAdReq$DeviceObject message, String value) {
        message.manufacturer = value;
    }

    public static void setDeviceName(TapAdReq$DeviceObject message, String value) {
        message.deviceName = value;
    }

    public static void setHardware(TapAdReq$DeviceObject message, String value) {
        message.hardware = value;
    }

    public static void setScreenWidth(TapAdReq$DeviceObject message, int value) {
        message.screenWidth = value;
    }

    public static void setScreenHeight(TapAdReq$DeviceObject message, int value) {
        message.screenHeight = value;
    }

    /**
     * value.getNumber() throws NullPointerException when value is null, and the field then keeps
     * its old number; setAdModel behaves the same way.
     */
    public static void setDeviceType(TapAdReq$DeviceObject message, DeviceType value) {
        message.deviceType = value.getNumber();
    }

    public static void setTotalMemory(TapAdReq$DeviceObject message, long value) {
        message.totalMemory = value;
    }

    public static void setFreeMemory(TapAdReq$DeviceObject message, long value) {
        message.freeMemory = value;
    }

    public static void setRomSize(TapAdReq$DeviceObject message, long value) {
        message.romSize = value;
    }

    public static void setIds(TapAdReq$DeviceObject message, TapAdReq$DeviceIds value) {
        message.ids = value;
    }

    public static void setOtherInfo(TapAdReq$DeviceObject message, String value) {
        message.otherInfo = value;
    }

    public static void setNetwork(TapAdReq$DeviceObject message, TapAdReq$NetworkObject value) {
        message.network = value;
    }

    public static void setAdModel(TapAdReq$DeviceObject message, AdModel value) {
        message.adModel = value.getNumber();
    }

    public static void setGeo(TapAdReq$DeviceObject message, TapAdReq$GeoObject value) {
        message.geo = value;
    }

    /**
     * Clearing first makes this call replace the list rather than extend it. The elements are
     * copied, so later changes to the caller's list do not reach the message. A null list throws
     * from addAll after the clear, which leaves the list empty.
     */
    public static void setInstalledApps(TapAdReq$DeviceObject message, List<String> values) {
        message.installedApps.clear();
        message.installedApps.addAll(values);
    }

    public static void setUserAgent(TapAdReq$DeviceObject message, String value) {
        message.userAgent = value;
    }

    /**
     * Apart from parsing, this is the only write to ifa, and it empties the field; no setter
     * stores a value in it.
     */
    public static void clearIfa(TapAdReq$DeviceObject message) {
        message.ifa = "";
    }

    /** OS type 1 is Android. */
    public static void setDefaultOsType(TapAdReq$DeviceObject message) {
        // Field 23 gets this fixed value, though mergeFrom can later overwrite it with any int32.
        message.osType = 1;
    }

    @Override
    protected GeneratedMessageLite newMutableInstance() {
        return new TapAdReq$DeviceObject();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        writeString(output, 1, ifa);
        writeString(output, 2, osVersion);
        writeString(output, 3, model);
        writeString(output, 4, brand);
        writeString(output, 5, buildFingerprint);
        writeString(output, 6, product);
        writeString(output, 7, manufacturer);
        writeString(output, 8, deviceName);
        writeString(output, 9, hardware);
        writeInt32(output, 10, screenWidth);
        writeInt32(output, 11, screenHeight);
        writeInt32(output, 12, deviceType);
        writeInt64(output, 13, totalMemory);
        writeInt64(output, 14, freeMemory);
        writeInt64(output, 15, romSize);
        writeMessage(output, 16, ids);
        writeString(output, 17, otherInfo);
        writeMessage(output, 18, network);
        writeInt32(output, 19, adModel);
        writeMessage(output, 20, geo);
        writeStrings(output, 21, installedApps);
        writeString(output, 22, userAgent);
        writeInt32(output, 23, osType);
    }

    @Override
    public void mergeFrom(CodedInputStream input) throws IOException {
        for (int tag; (tag = input.readTag()) != 0; ) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                case 1: ifa = input.readStringRequireUtf8(); break;
                case 2: osVersion = input.readStringRequireUtf8(); break;
                case 3: model = input.readStringRequireUtf8(); break;
                case 4: brand = input.readStringRequireUtf8(); break;
                case 5: buildFingerprint = input.readStringRequireUtf8(); break;
                case 6: product = input.readStringRequireUtf8(); break;
                case 7: manufacturer = input.readStringRequireUtf8(); break;
                case 8: deviceName = input.readStringRequireUtf8(); break;
                case 9: hardware = input.readStringRequireUtf8(); break;
                case 10: screenWidth = input.readInt32(); break;
                case 11: screenHeight = input.readInt32(); break;
                // readEnum returns the raw number, so values the DeviceType or AdModel enums do
                // not list are kept unchanged.
                case 12: deviceType = input.readEnum(); break;
                case 13: totalMemory = input.readInt64(); break;
                case 14: freeMemory = input.readInt64(); break;
                case 15: romSize = input.readInt64(); break;
                case 16: ids = readMessage(input, TapAdReq$DeviceIds.getDefaultInstance()); break;
                case 17: otherInfo = input.readStringRequireUtf8(); break;
                case 18: network = readMessage(input, TapAdReq$NetworkObject.getDefaultInstance()); break;
                case 19: adModel = input.readEnum(); break;
                case 20: geo = readMessage(input, TapAdReq$GeoObject.getDefaultInstance()); break;
                // Field 21 repeats: each occurrence appends one app, so merging into a message
                // that already has apps adds to them. For example, three entries read into a list
                // of two leave five.
                case 21: installedApps.add(input.readStringRequireUtf8()); break;
                case 22: userAgent = input.readStringRequireUtf8(); break;
                // osType is read with readInt32 while deviceType and adModel use readEnum; both
                // decode the same int32 varint.
                case 23: osType = input.readInt32(); break;
                default: input.skipField(tag);
            }
        }
    }
}
