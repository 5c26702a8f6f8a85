/*
 * Describes the app an ad promotes as a protobuf-lite message of four strings plus the APK size in
 * a long. mergeFrom fills it from wire fields 1 to 5, and writeTo emits the same numbers. The
 * getters and static setters read and replace each field directly, with no checks.
 */
package com.tapsdk.tapad.model.entities;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import java.io.IOException;

/**
 * The app an ad advertises; apk_size is in bytes.
 */
public final class TapAdResp$AppObject extends GeneratedMessageLite {
    private static final TapAdResp$AppObject DEFAULT_INSTANCE = new TapAdResp$AppObject();

    /**
     * String fields start empty rather than null, so a parsed app missing field 3, for example,
     * yields "" from getIconUrl.
     */
    private String packageName = "";
    private String appName = "";
    private String iconUrl = "";
    private String cdnAppPackage = "";
    /**
     * A long, so sizes past the int limit of 2,147,483,647 bytes (about 2 GiB) still fit; it stays
     * 0 when field 5 is absent.
     */
    private long apkSize = 0;

    public static TapAdResp$AppObject getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new TapAdResp$AppObject());
    }

    public String getPackageName() {
        return packageName;
    }

    public static void setPackageName(TapAdResp$AppObject message, String value) {
        message.packageName = value;
    }

    public String getAppName() {
        return appName;
    }

    public static void setAppName(TapAdResp$AppObject message, String value) {
        message.appName = value;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public static void setIconUrl(TapAdResp$AppObject message, String value) {
        message.iconUrl = value;
    }

    public String getCdnAppPackage() {
        return cdnAppPackage;
    }

    public static void setCdnAppPackage(TapAdResp$AppObject message, String value) {
        message.cdnAppPackage = value;
    }

    public long getApkSize() {
        return apkSize;
    }

    public static void setApkSize(TapAdResp$AppObject message, long value) {
        message.apkSize = value;
    }

    @Override
    protected GeneratedMessageLite newMutableInstance() {
        return new TapAdResp$AppObject();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        writeString(output, 1, packageName);
        writeString(output, 2, appName);
        writeString(output, 3, iconUrl);
        writeString(output, 4, cdnAppPackage);
        writeInt64(output, 5, apkSize);
    }

    @Override
    public void mergeFrom(CodedInputStream input) throws IOException {
        for (int tag; (tag = input.readTag()) != 0; ) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                // Each string must be valid UTF-8, or readStringRequireUtf8 throws and this
                // mergeFrom stops.
                case 1: packageName = input.readStringRequireUtf8(); break;
                case 2: appName = input.readStringRequireUtf8(); break;
                case 3: iconUrl = input.readStringRequireUtf8(); break;
                case 4: cdnAppPackage = input.readStringRequireUtf8(); break;
                // readInt64 decodes a plain, not zigzag, varint, matching the writeInt64 call in
                // writeTo.
                case 5: apkSize = input.readInt64(); break;
                default: input.skipField(tag);
            }
        }
    }
}
