/*
 * Carries five strings describing the requesting app and its device ids, as protobuf fields 1 to
 * 5. Callers create an instance through newBuilder, fill it with the static setters and encode it
 * with writeTo. mergeFrom reads the same numbers back, so the two methods must keep matching field
 * numbers.
 */
package com.tapsdk.tapad.model.entities;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import java.io.IOException;

/**
 * The app a bid request comes from.
 */
public final class TapAdReq$AppObject extends GeneratedMessageLite {
    /**
     * Shared empty template; the static setters write into whatever instance they get, so this one
     * must not be passed to them.
     */
    private static final TapAdReq$AppObject DEFAULT_INSTANCE = new TapAdReq$AppObject();

    /**
     * Every field starts as the empty string rather than null, so writeTo is given a string even
     * when no setter ran.
     */
    private String androidId = "";
    private String gaid = "";
    private String packageName = "";
    private String gameChannel = "";
    private String aggregationChannel = "";

    public static TapAdReq$AppObject getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new TapAdReq$AppObject());
    }

    /**
     * Each setter writes straight into the given message and does not check the value.
     */
    public static void setAndroidId(TapAdReq$AppObject message, String value) {
        message.androidId = value;
    }

    public static void setGaid(TapAdReq$AppObject message, String value) {
        message.gaid = value;
    }

    public static void setPackageName(TapAdReq$AppObject message, String value) {
        message.packageName = value;
    }

    public static void setGameChannel(TapAdReq$AppObject message, String value) {
        message.gameChannel = value;
    }

    public static void setAggregationChannel(TapAdReq$AppObject message, String value) {
        message.aggregationChannel = value;
    }

    @Override
    protected GeneratedMessageLite newMutableInstance() {
        return new TapAdReq$AppObject();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        writeString(output, 1, androidId);
        writeString(output, 2, gaid);
        writeString(output, 3, packageName);
        writeString(output, 4, gameChannel);
        writeString(output, 5, aggregationChannel);
    }

    @Override
    public void mergeFrom(CodedInputStream input) throws IOException {
        // Each string is read with readStringRequireUtf8, which throws when the bytes are not
        // valid UTF-8. A field seen twice keeps its last value, and unknown numbers are skipped.
        for (int tag; (tag = input.readTag()) != 0; ) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                case 1: androidId = input.readStringRequireUtf8(); break;
                case 2: gaid = input.readStringRequireUtf8(); break;
                case 3: packageName = input.readStringRequireUtf8(); break;
                case 4: gameChannel = input.readStringRequireUtf8(); break;
                case 5: aggregationChannel = input.readStringRequireUtf8(); break;
                default: input.skipField(tag);
            }
        }
    }
}
