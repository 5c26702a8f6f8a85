package com.tapsdk.tapad.model.entities;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import java.io.IOException;

/**
 * The app an ad advertises.
 */
public final class TapAdResp$AppObject extends GeneratedMessageLite {
    private static final TapAdResp$AppObject DEFAULT_INSTANCE = new TapAdResp$AppObject();

    private String appName = "";
    private String cdnAppPackage = "";

    public static TapAdResp$AppObject getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new TapAdResp$AppObject());
    }

    public String getAppName() {
        return appName;
    }

    public static void setAppName(TapAdResp$AppObject message, String value) {
        message.appName = value;
    }

    public String getCdnAppPackage() {
        return cdnAppPackage;
    }

    @Override
    protected GeneratedMessageLite newMutableInstance() {
        return new TapAdResp$AppObject();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        writeString(output, 2, appName);
        writeString(output, 4, cdnAppPackage);
    }

    @Override
    public void mergeFrom(CodedInputStream input) throws IOException {
        for (int tag; (tag = input.readTag()) != 0; ) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                case 2: appName = input.readStringRequireUtf8(); break;
                case 4: cdnAppPackage = input.readStringRequireUtf8(); break;
                default: input.skipField(tag);
            }
        }
    }
}
