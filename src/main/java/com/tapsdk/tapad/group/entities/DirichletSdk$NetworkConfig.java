/*
 * Maps one entry of the register answer's network list to three fields and back. mergeFrom reads
 * adn_type as field 1 and the two strings as fields 2 and 3, and writeTo writes them under the
 * same numbers. MediaConfigResponse reads each element by passing this type's DEFAULT_INSTANCE to
 * readMessage.
 */
package com.tapsdk.tapad.group.entities;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import java.io.IOException;

/**
 * One more ad network the media loads from, as the register answer names it: the network
 * (adn_type) and the media's id and name on that network.
 */
public final class DirichletSdk$NetworkConfig extends GeneratedMessageLite {
    private static final DirichletSdk$NetworkConfig DEFAULT_INSTANCE = new DirichletSdk$NetworkConfig();

    private int adnType = 0;
    /**
     * This id is text, while the register request's own mediaId is a long; they are separate ids
     * and are not converted into each other.
     */
    private String mediaId = "";
    private String mediaName = "";

    public static DirichletSdk$NetworkConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new DirichletSdk$NetworkConfig());
    }

    /**
     * Returns the raw number; this class gives the values no names, and 0 is also what an input
     * without field 1 leaves.
     */
    public int getAdnType() {
        return adnType;
    }

    public static void setAdnType(DirichletSdk$NetworkConfig message, int value) {
        message.adnType = value;
    }

    public String getMediaId() {
        return mediaId;
    }

    public static void setMediaId(DirichletSdk$NetworkConfig message, String value) {
        message.mediaId = value;
    }

    public String getMediaName() {
        return mediaName;
    }

    public static void setMediaName(DirichletSdk$NetworkConfig message, String value) {
        message.mediaName = value;
    }

    @Override
    protected GeneratedMessageLite newMutableInstance() {
        return new DirichletSdk$NetworkConfig();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        writeInt32(output, 1, adnType);
        writeString(output, 2, mediaId);
        writeString(output, 3, mediaName);
    }

    @Override
    public void mergeFrom(CodedInputStream input) throws IOException {
        // Each case overwrites its field, so a repeated field keeps its last value, and a field
        // absent from the input keeps its current value instead of being reset.
        for (int tag; (tag = input.readTag()) != 0; ) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                case 1: adnType = input.readInt32(); break;
                case 2: mediaId = input.readStringRequireUtf8(); break;
                case 3: mediaName = input.readStringRequireUtf8(); break;
                default: input.skipField(tag);
            }
        }
    }
}
