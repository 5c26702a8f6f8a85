/*
 * Carries the register answer. mergeFrom fills code and msg and appends one NetworkConfig to the
 * list for each field-3 occurrence, in the order they arrive. writeTo emits the same three fields
 * under the same numbers.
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
 * The register answer: code 0 accepts the media, any other code refuses it with msg. An accepted
 * media's other ad networks (besides TapAd) come in network_configs.
 */
public final class DirichletSdk$MediaConfigResponse extends GeneratedMessageLite {
    private static final DirichletSdk$MediaConfigResponse DEFAULT_INSTANCE = new DirichletSdk$MediaConfigResponse();

    /**
     * If the answer has no field 1, code stays 0, which reads the same as an accepted answer.
     */
    private int code = 0;
    private String msg = "";
    /**
     * The list is final and created with the object, so it is never null; an answer with no field
     * 3 leaves it empty.
     */
    private final List<DirichletSdk$NetworkConfig> networkConfigs = new ArrayList<>();

    public static DirichletSdk$MediaConfigResponse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new DirichletSdk$MediaConfigResponse());
    }

    public int getCode() {
        return code;
    }

    public static void setCode(DirichletSdk$MediaConfigResponse message, int value) {
        message.code = value;
    }

    public String getMsg() {
        return msg;
    }

    public static void setMsg(DirichletSdk$MediaConfigResponse message, String value) {
        message.msg = value;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes the message and what writeTo
     * sends.
     */
    public List<DirichletSdk$NetworkConfig> getNetworkConfigsList() {
        return networkConfigs;
    }

    public static void addNetworkConfigs(DirichletSdk$MediaConfigResponse message, DirichletSdk$NetworkConfig value) {
        message.networkConfigs.add(value);
    }

    @Override
    protected GeneratedMessageLite newMutableInstance() {
        return new DirichletSdk$MediaConfigResponse();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        writeInt32(output, 1, code);
        writeString(output, 2, msg);
        writeMessages(output, 3, networkConfigs);
    }

    @Override
    public void mergeFrom(CodedInputStream input) throws IOException {
        for (int tag; (tag = input.readTag()) != 0; ) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                case 1: code = input.readInt32(); break;
                case 2: msg = input.readStringRequireUtf8(); break;
                // Each occurrence adds one element, so two field-3 entries give a list of two in
                // wire order; calling mergeFrom on a message that already holds entries appends to
                // them.
                case 3: networkConfigs.add(readMessage(input, DirichletSdk$NetworkConfig.getDefaultInstance())); break;
                default: input.skipField(tag);
            }
        }
    }
}
