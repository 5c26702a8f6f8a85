package com.tapsdk.tapad.model.entities;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import java.io.IOException;

/**
 * How the user acts on an ad: interaction_type 1 downloads the app; trigger_style 0 is the
 * button, 1 a tap anywhere on the ad (hot area), 2 a shake of the phone.
 */
public final class TapAdResp$InteractionObject extends GeneratedMessageLite {
    private static final TapAdResp$InteractionObject DEFAULT_INSTANCE = new TapAdResp$InteractionObject();

    private int interactionType = 0;
    private int triggerStyle = 0;

    public static TapAdResp$InteractionObject getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new TapAdResp$InteractionObject());
    }

    public int getInteractionType() {
        return interactionType;
    }

    public static void setInteractionType(TapAdResp$InteractionObject message, int value) {
        message.interactionType = value;
    }

    public int getTriggerStyle() {
        return triggerStyle;
    }

    public static void setTriggerStyle(TapAdResp$InteractionObject message, int value) {
        message.triggerStyle = value;
    }

    @Override
    protected GeneratedMessageLite newMutableInstance() {
        return new TapAdResp$InteractionObject();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        writeInt32(output, 1, interactionType);
        writeInt32(output, 2, triggerStyle);
    }

    @Override
    public void mergeFrom(CodedInputStream input) throws IOException {
        for (int tag; (tag = input.readTag()) != 0; ) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                case 1: interactionType = input.readInt32(); break;
                case 2: triggerStyle = input.readInt32(); break;
                default: input.skipField(tag);
            }
        }
    }
}
