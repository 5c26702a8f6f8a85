/*
 * Holds the app's package name, version and name as a protobuf-lite message with fields 1 to 3,
 * filled through the static setters after newBuilder. It has no getters, so outside the class its
 * values are seen only through writeTo, and mergeFrom reads the same three numbers back.
 */
package com.tapsdk.tapad.group.entities;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import java.io.IOException;

/**
 * The app part of the mediation requests.
 */
public final class DirichletSdk$AppObject extends GeneratedMessageLite {
    /**
     * Shared by every caller of getDefaultInstance. The static setters write in place, so setting
     * a field on this object would change it for all of them.
     */
    private static final DirichletSdk$AppObject DEFAULT_INSTANCE = new DirichletSdk$AppObject();

    private String packageName = "";
    private String appVersion = "";
    private String appName = "";

    public static DirichletSdk$AppObject getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new DirichletSdk$AppObject());
    }

    public static void setPackageName(DirichletSdk$AppObject message, String value) {
        message.packageName = value;
    }

    public static void setAppVersion(DirichletSdk$AppObject message, String value) {
        message.appVersion = value;
    }

    public static void setAppName(DirichletSdk$AppObject message, String value) {
        message.appName = value;
    }

    @Override
    protected GeneratedMessageLite newMutableInstance() {
        return new DirichletSdk$AppObject();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        writeString(output, 1, packageName);
        writeString(output, 2, appVersion);
        writeString(output, 3, appName);
    }

    @Override
    public void mergeFrom(CodedInputStream input) throws IOException {
        // Stops when readTag returns 0 at the end of the input. Unknown field numbers are skipped,
        // and a field number that repeats keeps the last string read.
        for (int tag; (tag = input.readTag()) != 0; ) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                case 1: packageName = input.readStringRequireUtf8(); break;
                case 2: appVersion = input.readStringRequireUtf8(); break;
                case 3: appName = input.readStringRequireUtf8(); break;
                default: input.skipField(tag);
            }
        }
    }
}
