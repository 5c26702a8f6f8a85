/*
 * Describes the SDK inside a request as a version name, a numeric version code and a platform
 * string. The class has setters but no getters, and writeTo and mergeFrom map the three values to
 * fields 1, 2 and 3. MediaConfigRequest and SpaceConfigRequest nest it as their field 5.
 */
package com.tapsdk.tapad.group.entities;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import java.io.IOException;

/**
 * The SDK part of the mediation requests.
 */
public final class DirichletSdk$SdkObject extends GeneratedMessageLite {
    private static final DirichletSdk$SdkObject DEFAULT_INSTANCE = new DirichletSdk$SdkObject();

    private String sdkVersion = "";
    /**
     * An int kept beside the text version; it goes out through writeInt32 as field 2.
     */
    private int sdkVersionCode = 0;
    private String platform = "";

    public static DirichletSdk$SdkObject getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new DirichletSdk$SdkObject());
    }

    public static void setSdkVersion(DirichletSdk$SdkObject message, String value) {
        message.sdkVersion = value;
    }

    public static void setSdkVersionCode(DirichletSdk$SdkObject message, int value) {
        message.sdkVersionCode = value;
    }

    public static void setPlatform(DirichletSdk$SdkObject message, String value) {
        message.platform = value;
    }

    @Override
    protected GeneratedMessageLite newMutableInstance() {
        return new DirichletSdk$SdkObject();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        writeString(output, 1, sdkVersion);
        writeInt32(output, 2, sdkVersionCode);
        writeString(output, 3, platform);
    }

    @Override
    public void mergeFrom(CodedInputStream input) throws IOException {
        // Unknown field numbers are skipped, and a repeated field keeps the last value read.
        for (int tag; (tag = input.readTag()) != 0; ) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                case 1: sdkVersion = input.readStringRequireUtf8(); break;
                case 2: sdkVersionCode = input.readInt32(); break;
                case 3: platform = input.readStringRequireUtf8(); break;
                default: input.skipField(tag);
            }
        }
    }
}
