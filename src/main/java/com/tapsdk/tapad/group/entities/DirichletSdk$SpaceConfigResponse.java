/*
 * Holds the answer's ad space configs and the device ids. mergeFrom appends one AdSpaceBitConfig
 * per field-1 entry and stores field 2 as the device. getDevice puts the shared empty AdnDevice in
 * place of a missing device.
 */
package com.tapsdk.tapad.group.entities;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The answer to a SpaceConfigRequest.
 */
public final class DirichletSdk$SpaceConfigResponse extends GeneratedMessageLite {
    private static final DirichletSdk$SpaceConfigResponse DEFAULT_INSTANCE = new DirichletSdk$SpaceConfigResponse();

    private final List<DirichletSdk$AdSpaceBitConfig> adSpaceConfigs = new ArrayList<>();
    /**
     * Stays null when the answer has no field 2; getDevice then returns AdnDevice's default
     * instance, so callers never receive null.
     */
    private SdkCommon$AdnDevice device = null;

    public static DirichletSdk$SpaceConfigResponse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static DirichletSdk$SpaceConfigResponse parseFrom(byte[] data) {
        return (DirichletSdk$SpaceConfigResponse) DEFAULT_INSTANCE.parseNew(data);
    }

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new DirichletSdk$SpaceConfigResponse());
    }

    public static void addAdSpaceConfigs(DirichletSdk$SpaceConfigResponse message, DirichletSdk$AdSpaceBitConfig value) {
        message.adSpaceConfigs.add(value);
    }

    public static void setDevice(DirichletSdk$SpaceConfigResponse message, SdkCommon$AdnDevice value) {
        message.device = value;
    }

    /**
     * Returns the live list, in wire order; changing it changes the message.
     */
    public List<DirichletSdk$AdSpaceBitConfig> getAdSpaceConfigsList() {
        return adSpaceConfigs;
    }

    /**
     * When the device is absent, the shared default instance comes back, so getDeviceId returns
     * that instance's initial value; that object must not be passed to the static setters.
     */
    public SdkCommon$AdnDevice getDevice() {
        return device == null ? SdkCommon$AdnDevice.getDefaultInstance() : device;
    }

    @Override
    protected GeneratedMessageLite newMutableInstance() {
        return new DirichletSdk$SpaceConfigResponse();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        writeMessages(output, 1, adSpaceConfigs);
        writeMessage(output, 2, device);
    }

    @Override
    public void mergeFrom(CodedInputStream input) throws IOException {
        for (int tag; (tag = input.readTag()) != 0; ) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                // Each field-1 occurrence appends one config, so an answer with two spaces gives a
                // list of two in arrival order.
                case 1: adSpaceConfigs.add(readMessage(input, DirichletSdk$AdSpaceBitConfig.getDefaultInstance())); break;
                case 2: device = readMessage(input, SdkCommon$AdnDevice.getDefaultInstance()); break;
                default: input.skipField(tag);
            }
        }
    }
}
