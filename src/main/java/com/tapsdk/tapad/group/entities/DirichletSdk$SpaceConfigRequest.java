/*
 * Builds the space-config query. The caller sets mediaId, fills the map obtained from
 * getMutableSpaceVersions, and attaches the device, app, sdk and adnDevice messages plus the
 * version and settings; writeTo then emits fields 1 to 8. mergeFrom reverses this, calling
 * readLongMapEntry once for each field-2 occurrence. Field numbers, not the order of the
 * declarations, decide where each value is encoded.
 */
package com.tapsdk.tapad.group.entities;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Asks for the configs of ad spaces; space_versions maps each space id to the version the SDK holds (0 for none).
 */
public final class DirichletSdk$SpaceConfigRequest extends GeneratedMessageLite {
    private static final DirichletSdk$SpaceConfigRequest DEFAULT_INSTANCE = new DirichletSdk$SpaceConfigRequest();

    private long mediaId = 0;
    /**
     * LinkedHashMap keeps entries in the order they were put, and the field is final, so the map
     * is never null. For example, putting space 101 with 0 and space 102 with 7 reports 101 as not
     * held and 102 as held at version 7.
     */
    private final Map<Long, Long> spaceVersions = new LinkedHashMap<>();
    private DirichletSdk$DeviceObject device = null;
    private DirichletSdk$AppObject app = null;
    private DirichletSdk$SdkObject sdk = null;
    /**
     * A single long kept apart from the per-space versions in field 2; it is written as field 6.
     */
    private long version = 0;
    private SdkCommon$AdnDevice adnDevice = null;
    private String globalSettings = "";

    public static DirichletSdk$SpaceConfigRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new DirichletSdk$SpaceConfigRequest());
    }

    public static DirichletSdk$SpaceConfigRequest parseFrom(byte[] data) {
        return (DirichletSdk$SpaceConfigRequest) DEFAULT_INSTANCE.parseNew(data);
    }

    public long getMediaId() {
        return mediaId;
    }

    /** Space id -> the config version the device holds (0 for none). */
    public Map<Long, Long> getSpaceVersions() {
        // Returns the live map, the same object that getMutableSpaceVersions gives.
        return spaceVersions;
    }

    public static void setMediaId(DirichletSdk$SpaceConfigRequest message, long value) {
        message.mediaId = value;
    }

    /**
     * Writes through this map change the request directly, with nothing copied.
     */
    public static Map<Long, Long> getMutableSpaceVersions(DirichletSdk$SpaceConfigRequest message) {
        return message.spaceVersions;
    }

    public static void setDevice(DirichletSdk$SpaceConfigRequest message, DirichletSdk$DeviceObject value) {
        message.device = value;
    }

    public static void setApp(DirichletSdk$SpaceConfigRequest message, DirichletSdk$AppObject value) {
        message.app = value;
    }

    public static void setSdk(DirichletSdk$SpaceConfigRequest message, DirichletSdk$SdkObject value) {
        message.sdk = value;
    }

    public static void setVersion(DirichletSdk$SpaceConfigRequest message, long value) {
        message.version = value;
    }

    public static void setAdnDevice(DirichletSdk$SpaceConfigRequest message, SdkCommon$AdnDevice value) {
        message.adnDevice = value;
    }

    public static void setGlobalSettings(DirichletSdk$SpaceConfigRequest message, String value) {
        message.globalSettings = value;
    }

    @Override
    protected GeneratedMessageLite newMutableInstance() {
        return new DirichletSdk$SpaceConfigRequest();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        writeInt64(output, 1, mediaId);
        // The whole map goes to writeLongMap under number 2; mergeFrom must keep reading case 2 as
        // map entries to match.
        writeLongMap(output, 2, spaceVersions);
        writeMessage(output, 3, device);
        writeMessage(output, 4, app);
        writeMessage(output, 5, sdk);
        writeInt64(output, 6, version);
        writeMessage(output, 7, adnDevice);
        writeString(output, 8, globalSettings);
    }

    @Override
    public void mergeFrom(CodedInputStream input) throws IOException {
        for (int tag; (tag = input.readTag()) != 0; ) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                case 1: mediaId = input.readInt64(); break;
                // Each field-2 occurrence carries one key/value entry, so a request for three
                // spaces arrives as three field-2 entries and readLongMapEntry runs three times.
                case 2: readLongMapEntry(input, spaceVersions); break;
                case 3: device = readMessage(input, DirichletSdk$DeviceObject.getDefaultInstance()); break;
                case 4: app = readMessage(input, DirichletSdk$AppObject.getDefaultInstance()); break;
                case 5: sdk = readMessage(input, DirichletSdk$SdkObject.getDefaultInstance()); break;
                // Field 6 is read as a varint long, the same type writeTo uses for it.
                case 6: version = input.readInt64(); break;
                case 7: adnDevice = readMessage(input, SdkCommon$AdnDevice.getDefaultInstance()); break;
                case 8: globalSettings = input.readStringRequireUtf8(); break;
                default: input.skipField(tag);
            }
        }
    }
}
