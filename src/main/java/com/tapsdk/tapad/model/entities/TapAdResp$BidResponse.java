/*
 * Holds the server's answer to a bid request as a protobuf-lite message: a status code, request
 * and trace ids, a list of ads and an adn device message. A caller parses the response body with
 * mergeFrom, checks isSuccess, then walks getAdsList, where each entry is a parsed ad message. The
 * code field has no setter, so only parsing changes it.
 */
package com.tapsdk.tapad.model.entities;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The TapAd ad server's answer to a bid request: the ads it fills the space with (none when it has
 * none) and the device's adn_did.
 */
public final class TapAdResp$BidResponse extends GeneratedMessageLite {
    private static final TapAdResp$BidResponse DEFAULT_INSTANCE = new TapAdResp$BidResponse();

    /**
     * Status code from field 1. It stays 0 when the field is missing, and isSuccess counts 0 as
     * success, so an empty body reads as a successful response with no ads.
     */
    private int code = 0;
    private String requestId = "";
    private String traceId = "";
    /**
     * A final list that mergeFrom appends to, so parsing two bodies into one instance concatenates
     * their ads.
     */
    private final List<TapAdResp$AdObject> ads = new ArrayList<>();
    private TapAdReq$AdnDevice adnDevice = null;

    public static TapAdResp$BidResponse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new TapAdResp$BidResponse());
    }

    public String getRequestId() {
        return requestId;
    }

    public static void setRequestId(TapAdResp$BidResponse message, String value) {
        message.requestId = value;
    }

    public String getTraceId() {
        return traceId;
    }

    public static void setTraceId(TapAdResp$BidResponse message, String value) {
        message.traceId = value;
    }

    /**
     * Returns the backing list, so callers see later appends and can change the message through
     * it.
     */
    public List<TapAdResp$AdObject> getAdsList() {
        return ads;
    }

    public static void addAds(TapAdResp$BidResponse message, TapAdResp$AdObject value) {
        message.ads.add(value);
    }

    public TapAdReq$AdnDevice getAdnDevice() {
        return adnDevice;
    }

    public static void setAdnDevice(TapAdResp$BidResponse message, TapAdReq$AdnDevice value) {
        message.adnDevice = value;
    }

    /** Code 0 is success. */
    public boolean isSuccess() {
        return code == 0;
    }

    @Override
    protected GeneratedMessageLite newMutableInstance() {
        return new TapAdResp$BidResponse();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        writeInt32(output, 1, code);
        // Field 2 has no member: writeTo never emits it, and mergeFrom passes it to skipField.
        writeString(output, 3, requestId);
        writeString(output, 4, traceId);
        writeMessages(output, 5, ads);
        writeMessage(output, 6, adnDevice);
    }

    @Override
    public void mergeFrom(CodedInputStream input) throws IOException {
        for (int tag; (tag = input.readTag()) != 0; ) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                case 1: code = input.readInt32(); break;
                case 3: requestId = input.readStringRequireUtf8(); break;
                case 4: traceId = input.readStringRequireUtf8(); break;
                case 5: ads.add(readMessage(input, TapAdResp$AdObject.getDefaultInstance())); break;
                // The device message reuses the request-side TapAdReq$AdnDevice type, so that
                // type's default instance serves as the prototype here.
                case 6: adnDevice = readMessage(input, TapAdReq$AdnDevice.getDefaultInstance()); break;
                default: input.skipField(tag);
            }
        }
    }
}
