/*
 * Carries one ad space as a protobuf-lite message whose field 11 nests the space's code bits as
 * DirichletSdk$AdCodeBitConfig messages. Six of the scalar fields have static setters,
 * addAdCodeConfigs fills the list, and the other five scalars are filled only by mergeFrom.
 * writeTo and mergeFrom use the same field numbers 1 to 12, so a written message reads back field
 * for field.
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
 * One ad space's config with its code bits; space_id is a numeric string.
 */
public final class DirichletSdk$AdSpaceBitConfig extends GeneratedMessageLite {
    /**
     * One object shared by every caller of getDefaultInstance. It also holds a list, so calling
     * addAdCodeConfigs or a setter on it would change what all those callers see.
     */
    private static final DirichletSdk$AdSpaceBitConfig DEFAULT_INSTANCE = new DirichletSdk$AdSpaceBitConfig();

    private String spaceId = "";
    private int cacheSize = 0;
    private boolean enabled = false;
    private long version = 0;
    private String extraInfo = "";
    private int parallelCount = 0;
    private long requestTimeout = 0;
    private long totalTimeout = 0;
    private int loadMode = 0;
    private boolean preload = false;
    /**
     * Final and created empty, so it is never null and a space without code bits gives an empty
     * list. Both addAdCodeConfigs and mergeFrom only append to it.
     */
    private final List<DirichletSdk$AdCodeBitConfig> adCodeConfigs = new ArrayList<>();
    private int renderEngine = 0;

    public static DirichletSdk$AdSpaceBitConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new DirichletSdk$AdSpaceBitConfig());
    }

    public static void setSpaceId(DirichletSdk$AdSpaceBitConfig message, String value) {
        message.spaceId = value;
    }

    public static void setEnabled(DirichletSdk$AdSpaceBitConfig message, boolean value) {
        message.enabled = value;
    }

    public static void setVersion(DirichletSdk$AdSpaceBitConfig message, long value) {
        message.version = value;
    }

    public static void setParallelCount(DirichletSdk$AdSpaceBitConfig message, int value) {
        message.parallelCount = value;
    }

    public static void setRequestTimeout(DirichletSdk$AdSpaceBitConfig message, long value) {
        message.requestTimeout = value;
    }

    public static void setTotalTimeout(DirichletSdk$AdSpaceBitConfig message, long value) {
        message.totalTimeout = value;
    }

    /**
     * Appends in call order and does not check for duplicates or null.
     */
    public static void addAdCodeConfigs(DirichletSdk$AdSpaceBitConfig message, DirichletSdk$AdCodeBitConfig value) {
        message.adCodeConfigs.add(value);
    }

    public String getSpaceId() {
        return spaceId;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public long getVersion() {
        return version;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public int getParallelCount() {
        return parallelCount;
    }

    public long getRequestTimeout() {
        return requestTimeout;
    }

    public long getTotalTimeout() {
        return totalTimeout;
    }

    public int getLoadMode() {
        return loadMode;
    }

    public boolean getPreload() {
        return preload;
    }

    /**
     * Returns the message's own list, not a copy. Changes a caller makes to it change the message
     * and the list that writeTo hands to writeMessages.
     */
    public List<DirichletSdk$AdCodeBitConfig> getAdCodeConfigsList() {
        return adCodeConfigs;
    }

    public int getRenderEngine() {
        return renderEngine;
    }

    @Override
    protected GeneratedMessageLite newMutableInstance() {
        return new DirichletSdk$AdSpaceBitConfig();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        writeString(output, 1, spaceId);
        writeInt32(output, 2, cacheSize);
        writeBool(output, 3, enabled);
        writeInt64(output, 4, version);
        writeString(output, 5, extraInfo);
        writeInt32(output, 6, parallelCount);
        writeInt64(output, 7, requestTimeout);
        writeInt64(output, 8, totalTimeout);
        writeInt32(output, 9, loadMode);
        writeBool(output, 10, preload);
        writeMessages(output, 11, adCodeConfigs);
        writeInt32(output, 12, renderEngine);
    }

    /**
     * Merging into a message that already has code bits appends to them instead of replacing them.
     * Parsing the same bytes twice into one instance doubles the list, while each scalar keeps the
     * last value read.
     */
    @Override
    public void mergeFrom(CodedInputStream input) throws IOException {
        for (int tag; (tag = input.readTag()) != 0; ) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                case 1: spaceId = input.readStringRequireUtf8(); break;
                case 2: cacheSize = input.readInt32(); break;
                case 3: enabled = input.readBool(); break;
                case 4: version = input.readInt64(); break;
                case 5: extraInfo = input.readStringRequireUtf8(); break;
                case 6: parallelCount = input.readInt32(); break;
                case 7: requestTimeout = input.readInt64(); break;
                case 8: totalTimeout = input.readInt64(); break;
                case 9: loadMode = input.readInt32(); break;
                case 10: preload = input.readBool(); break;
                // Each field-11 entry becomes one element, parsed against the code-bit default
                // instance, so two entries on the wire give a two-element list in wire order.
                case 11: adCodeConfigs.add(readMessage(input, DirichletSdk$AdCodeBitConfig.getDefaultInstance())); break;
                case 12: renderEngine = input.readInt32(); break;
                // Unknown field numbers are skipped, and the loop ends when readTag returns 0 at
                // the end of the input.
                default: input.skipField(tag);
            }
        }
    }
}
