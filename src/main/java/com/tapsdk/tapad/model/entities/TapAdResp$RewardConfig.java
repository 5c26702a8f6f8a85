/*
 * Holds a reward page's close style and two flags as protobuf fields 1 to 3. writeTo writes the
 * style only when it is non-zero and each flag only when it is true, so a config with close style
 * 2 and both flags false encodes as a single field 1. mergeFrom reads the fields back and leaves
 * absent ones at 0 and false.
 */
package com.tapsdk.tapad.model.entities;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import java.io.IOException;

/**
 * How a reward ad page behaves: close_style 1 shows a close button, 2 a skip button, 3 none.
 */
public final class TapAdResp$RewardConfig extends GeneratedMessageLite {
    private static final TapAdResp$RewardConfig DEFAULT_INSTANCE = new TapAdResp$RewardConfig();

    /**
     * 0 is the unset value and is not among the styles in the class comment; no range check is
     * made on it.
     */
    private int closeStyle = 0;
    private boolean autoCloseOnEnd = false;
    private boolean changeAdEnabled = false;

    public static TapAdResp$RewardConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new TapAdResp$RewardConfig());
    }

    public int getCloseStyle() {
        return closeStyle;
    }

    public static void setCloseStyle(TapAdResp$RewardConfig message, int value) {
        message.closeStyle = value;
    }

    public boolean getAutoCloseOnEnd() {
        return autoCloseOnEnd;
    }

    public boolean getChangeAdEnabled() {
        return changeAdEnabled;
    }

    /**
     * Changes the message passed in; call a builder's copyOnWrite first when the message came from
     * that builder.
     */
    public static void setChangeAdEnabled(TapAdResp$RewardConfig message, boolean value) {
        message.changeAdEnabled = value;
    }

    @Override
    protected GeneratedMessageLite newMutableInstance() {
        return new TapAdResp$RewardConfig();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        writeInt32(output, 1, closeStyle);
        writeBool(output, 2, autoCloseOnEnd);
        writeBool(output, 3, changeAdEnabled);
    }

    @Override
    public void mergeFrom(CodedInputStream input) throws IOException {
        for (int tag; (tag = input.readTag()) != 0; ) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                case 1: closeStyle = input.readInt32(); break;
                case 2: autoCloseOnEnd = input.readBool(); break;
                case 3: changeAdEnabled = input.readBool(); break;
                default: input.skipField(tag);
            }
        }
    }
}
