/*
 * Carries one string, field number 1, between this object and the protobuf wire format. The static
 * setter fills an instance made by newBuilder, writeTo encodes it, and mergeFrom decodes bytes
 * into it.
 */
package com.tapsdk.tapad.model.entities;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import java.io.IOException;

/**
 * The id the TapAd servers gave this device (adn_did).
 */
public final class TapAdReq$AdnDevice extends GeneratedMessageLite {
    /**
     * Shared by every caller as the empty template; the static setters change whatever instance
     * they are given, so passing this one would alter it for all users.
     */
    private static final TapAdReq$AdnDevice DEFAULT_INSTANCE = new TapAdReq$AdnDevice();

    private String adnDid = "";

    public static TapAdReq$AdnDevice getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new TapAdReq$AdnDevice());
    }

    public String getAdnDid() {
        return adnDid;
    }

    public static void setAdnDid(TapAdReq$AdnDevice message, String value) {
        message.adnDid = value;
    }

    @Override
    protected GeneratedMessageLite newMutableInstance() {
        return new TapAdReq$AdnDevice();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        writeString(output, 1, adnDid);
    }

    @Override
    public void mergeFrom(CodedInputStream input) throws IOException {
        // readTag returns 0 at the end of input, which ends the loop, and a field number this
        // class does not know goes to skipField. For example, tag 10 is field 1 with wire type 2
        // (10 = 1 << 3 | 2).
        for (int tag; (tag = input.readTag()) != 0; ) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                case 1: adnDid = input.readStringRequireUtf8(); break;
                default: input.skipField(tag);
            }
        }
    }
}
