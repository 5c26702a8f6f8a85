/*
 * Carries the global config reply as protobuf fields 1 to 6: two string lists, a TTL in minutes,
 * two lists of KeyValue pairs and an optional nested AdnDevice message. Lists grow through the
 * static add methods or through mergeFrom, and are written one element at a time. The nested
 * device is written only when set, and is parsed into a new message by readMessage.
 */
package com.tapsdk.tapad.model.entities;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The global config: where Compass events go, experiments, remote config values and the device's adn_did.
 */
public final class TapAdResp$GlobalConfigResponse extends GeneratedMessageLite {
    private static final TapAdResp$GlobalConfigResponse DEFAULT_INSTANCE = new TapAdResp$GlobalConfigResponse();

    private final List<String> compassEndpoints = new ArrayList<>();
    private final List<String> compassEventHosts = new ArrayList<>();
    private int compassTtlMinutes = 0;
    private final List<TapAdResp$KeyValue> experiments = new ArrayList<>();
    private final List<TapAdResp$KeyValue> remoteConfig = new ArrayList<>();
    /**
     * Null means field 6 was absent; getAdnDevice then returns the shared default instead, so use
     * hasAdnDevice to tell an empty device from a missing one.
     */
    private TapAdReq$AdnDevice adnDevice = null;

    public static TapAdResp$GlobalConfigResponse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new TapAdResp$GlobalConfigResponse());
    }

    public List<String> getCompassEndpointsList() {
        return compassEndpoints;
    }

    public static void addCompassEndpoints(TapAdResp$GlobalConfigResponse message, String value) {
        message.compassEndpoints.add(value);
    }

    public List<String> getCompassEventHostsList() {
        return compassEventHosts;
    }

    public static void addCompassEventHosts(TapAdResp$GlobalConfigResponse message, String value) {
        message.compassEventHosts.add(value);
    }

    public int getCompassTtlMinutes() {
        return compassTtlMinutes;
    }

    /**
     * Writes into the message passed in; when using a builder, call copyOnWrite first and pass its
     * instance so a built message stays unchanged.
     */
    public static void setCompassTtlMinutes(TapAdResp$GlobalConfigResponse message, int value) {
        message.compassTtlMinutes = value;
    }

    public List<TapAdResp$KeyValue> getExperimentsList() {
        return experiments;
    }

    /**
     * Appends the given object itself, so later changes to that KeyValue show up in this message
     * when it is next written.
     */
    public static void addExperiments(TapAdResp$GlobalConfigResponse message, TapAdResp$KeyValue value) {
        message.experiments.add(value);
    }

    public List<TapAdResp$KeyValue> getRemoteConfigList() {
        return remoteConfig;
    }

    public static void addRemoteConfig(TapAdResp$GlobalConfigResponse message, TapAdResp$KeyValue value) {
        message.remoteConfig.add(value);
    }

    public TapAdReq$AdnDevice getAdnDevice() {
        return adnDevice == null ? TapAdReq$AdnDevice.getDefaultInstance() : adnDevice;
    }

    public boolean hasAdnDevice() {
        return adnDevice != null;
    }

    /**
     * Passing null clears the field: hasAdnDevice turns false and writeTo leaves out field 6.
     */
    public static void setAdnDevice(TapAdResp$GlobalConfigResponse message, TapAdReq$AdnDevice value) {
        message.adnDevice = value;
    }

    @Override
    protected GeneratedMessageLite newMutableInstance() {
        return new TapAdResp$GlobalConfigResponse();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        writeStrings(output, 1, compassEndpoints);
        writeStrings(output, 2, compassEventHosts);
        writeInt32(output, 3, compassTtlMinutes);
        // Each KeyValue is serialized to bytes and written as one length-delimited field 4 record,
        // so two pairs give two field 4 records in list order.
        writeMessages(output, 4, experiments);
        writeMessages(output, 5, remoteConfig);
        writeMessage(output, 6, adnDevice);
    }

    @Override
    public void mergeFrom(CodedInputStream input) throws IOException {
        for (int tag; (tag = input.readTag()) != 0; ) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                case 1: compassEndpoints.add(input.readStringRequireUtf8()); break;
                case 2: compassEventHosts.add(input.readStringRequireUtf8()); break;
                case 3: compassTtlMinutes = input.readInt32(); break;
                // readMessage reads the length-delimited bytes and parses them into a new
                // KeyValue; the shared default only names the type and is not changed.
                case 4: experiments.add(readMessage(input, TapAdResp$KeyValue.getDefaultInstance())); break;
                case 5: remoteConfig.add(readMessage(input, TapAdResp$KeyValue.getDefaultInstance())); break;
                // A second field 6 replaces the first device rather than merging into it.
                case 6: adnDevice = readMessage(input, TapAdReq$AdnDevice.getDefaultInstance()); break;
                default: input.skipField(tag);
            }
        }
    }
}
