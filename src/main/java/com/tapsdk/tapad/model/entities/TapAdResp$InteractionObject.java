/*
 * Maps an ad's tap behaviour to protobuf fields 1 to 4: two int codes and two URL strings. writeTo
 * leaves out zero codes and empty URLs, so an interaction type or trigger style of 0 is never on
 * the wire and reads back as 0 from its absence. mergeFrom overwrites each field with the last
 * value seen and skips unknown numbers.
 */
package com.tapsdk.tapad.model.entities;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import java.io.IOException;

/**
 * What a tap on an ad's button does: interaction_type 1 downloads the advertised app, 2 opens the
 * landing page in the app, 3 opens the deep link (else the landing page), 4 opens the landing page
 * in the browser; trigger_style 0 is the button, 1 a tap anywhere on the ad (hot area), 2 a shake
 * of the phone.
 */
public final class TapAdResp$InteractionObject extends GeneratedMessageLite {
    private static final TapAdResp$InteractionObject DEFAULT_INSTANCE = new TapAdResp$InteractionObject();

    private int interactionType = 0;
    private int triggerStyle = 0;
    /**
     * Both URLs default to the empty string rather than null, which is also what a message without
     * fields 3 or 4 parses to.
     */
    private String landingUrl = "";
    private String deeplinkUrl = "";

    public static TapAdResp$InteractionObject getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new TapAdResp$InteractionObject());
    }

    public int getInteractionType() {
        return interactionType;
    }

    /**
     * Stores any int without a range check; values outside the codes in the class comment pass
     * through writeTo and mergeFrom unchanged.
     */
    public static void setInteractionType(TapAdResp$InteractionObject message, int value) {
        message.interactionType = value;
    }

    public int getTriggerStyle() {
        return triggerStyle;
    }

    public static void setTriggerStyle(TapAdResp$InteractionObject message, int value) {
        message.triggerStyle = value;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public static void setLandingUrl(TapAdResp$InteractionObject message, String value) {
        message.landingUrl = value;
    }

    public String getDeeplinkUrl() {
        return deeplinkUrl;
    }

    public static void setDeeplinkUrl(TapAdResp$InteractionObject message, String value) {
        message.deeplinkUrl = value;
    }

    @Override
    protected GeneratedMessageLite newMutableInstance() {
        return new TapAdResp$InteractionObject();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        writeInt32(output, 1, interactionType);
        // A trigger style of 0 is not written, so a reader cannot tell an explicit 0 from an unset
        // one; both come back as 0.
        writeInt32(output, 2, triggerStyle);
        writeString(output, 3, landingUrl);
        writeString(output, 4, deeplinkUrl);
    }

    @Override
    public void mergeFrom(CodedInputStream input) throws IOException {
        for (int tag; (tag = input.readTag()) != 0; ) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                case 1: interactionType = input.readInt32(); break;
                case 2: triggerStyle = input.readInt32(); break;
                case 3: landingUrl = input.readStringRequireUtf8(); break;
                case 4: deeplinkUrl = input.readStringRequireUtf8(); break;
                default: input.skipField(tag);
            }
        }
    }
}
