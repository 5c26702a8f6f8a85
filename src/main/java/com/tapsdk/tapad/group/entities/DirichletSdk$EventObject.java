/*
 * Describes one ad event as a protobuf-lite message with eighteen fields numbered 1 to 18. Callers
 * create it through newBuilder and fill it with the static setters, which exist for every field.
 * Getters exist only for the event type, request id, track id, space id, network space id and
 * price. writeTo serializes the fields in number order and mergeFrom reads the same numbers back,
 * so a written event reads back field for field.
 */
package com.tapsdk.tapad.group.entities;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import java.io.IOException;

/**
 * One ad event of the mediation: what happened (event_type, an AdEventType number) to which ad
 * (track id, space, code bit, network) at what price, and when (ms).
 */
public final class DirichletSdk$EventObject extends GeneratedMessageLite {
    /**
     * Shared by every caller of getDefaultInstance. The static setters write in place, so an event
     * built on this object would change what all those callers see.
     */
    private static final DirichletSdk$EventObject DEFAULT_INSTANCE = new DirichletSdk$EventObject();

    private int eventType = 0;
    private String requestId = "";
    private String trackId = "";
    private String spaceKey = "";
    /**
     * A long here, while DirichletSdk$AdSpaceBitConfig keeps its space id as a string, so a space
     * id taken from that config has to become a number before setSpaceId accepts it.
     */
    private long spaceId = 0;
    /**
     * Also a long, while DirichletSdk$AdCodeBitConfig carries the network space id as a string.
     */
    private long networkSpaceId = 0;
    /**
     * A plain int rather than the DirichletSdk$AdnType enum, so any number is stored and written
     * as given, including numbers forNumber would report as ADN_UNKNOWN.
     */
    private int networkType = 0;
    /**
     * The same long type as the code bit's price, so that value can be copied over without
     * conversion.
     */
    private long price = 0;
    private String bbb = "";
    private int level = 0;
    /**
     * The two offsets are stored as given. Nothing in this class derives them from
     * startRequestTime or timestamp.
     */
    private long requestOffset = 0;
    private long winOffset = 0;
    private long fillTime = 0;
    private long startRequestTime = 0;
    private long timestamp = 0;
    private String adnTrackId = "";
    private long minaId = 0;
    private String extra = "";

    public static DirichletSdk$EventObject getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new DirichletSdk$EventObject());
    }

    public int getEventType() {
        return eventType;
    }

    public static void setEventType(DirichletSdk$EventObject message, int value) {
        message.eventType = value;
    }

    public String getRequestId() {
        return requestId;
    }

    public static void setRequestId(DirichletSdk$EventObject message, String value) {
        message.requestId = value;
    }

    public String getTrackId() {
        return trackId;
    }

    public static void setTrackId(DirichletSdk$EventObject message, String value) {
        message.trackId = value;
    }

    public static void setSpaceKey(DirichletSdk$EventObject message, String value) {
        message.spaceKey = value;
    }

    public long getSpaceId() {
        return spaceId;
    }

    public static void setSpaceId(DirichletSdk$EventObject message, long value) {
        message.spaceId = value;
    }

    public long getNetworkSpaceId() {
        return networkSpaceId;
    }

    public static void setNetworkSpaceId(DirichletSdk$EventObject message, long value) {
        message.networkSpaceId = value;
    }

    public static void setNetworkType(DirichletSdk$EventObject message, int value) {
        message.networkType = value;
    }

    public long getPrice() {
        return price;
    }

    public static void setPrice(DirichletSdk$EventObject message, long value) {
        message.price = value;
    }

    public static void setBbb(DirichletSdk$EventObject message, String value) {
        message.bbb = value;
    }

    public static void setLevel(DirichletSdk$EventObject message, int value) {
        message.level = value;
    }

    public static void setRequestOffset(DirichletSdk$EventObject message, long value) {
        message.requestOffset = value;
    }

    public static void setWinOffset(DirichletSdk$EventObject message, long value) {
        message.winOffset = value;
    }

    public static void setFillTime(DirichletSdk$EventObject message, long value) {
        message.fillTime = value;
    }

    public static void setStartRequestTime(DirichletSdk$EventObject message, long value) {
        message.startRequestTime = value;
    }

    public static void setTimestamp(DirichletSdk$EventObject message, long value) {
        message.timestamp = value;
    }

    public static void setAdnTrackId(DirichletSdk$EventObject message, String value) {
        message.adnTrackId = value;
    }

    public static void setMinaId(DirichletSdk$EventObject message, long value) {
        message.minaId = value;
    }

    public static void setExtra(DirichletSdk$EventObject message, String value) {
        message.extra = value;
    }

    @Override
    protected GeneratedMessageLite newMutableInstance() {
        return new DirichletSdk$EventObject();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // A new field needs a new number in both writeTo and mergeFrom. A number that mergeFrom
        // lacks is skipped on reading, so the value would be written but never read back.
        writeInt32(output, 1, eventType);
        writeString(output, 2, requestId);
        writeString(output, 3, trackId);
        writeString(output, 4, spaceKey);
        writeInt64(output, 5, spaceId);
        writeInt64(output, 6, networkSpaceId);
        writeInt32(output, 7, networkType);
        writeInt64(output, 8, price);
        writeString(output, 9, bbb);
        writeInt32(output, 10, level);
        writeInt64(output, 11, requestOffset);
        writeInt64(output, 12, winOffset);
        writeInt64(output, 13, fillTime);
        writeInt64(output, 14, startRequestTime);
        writeInt64(output, 15, timestamp);
        writeString(output, 16, adnTrackId);
        writeInt64(output, 17, minaId);
        writeString(output, 18, extra);
    }

    @Override
    public void mergeFrom(CodedInputStream input) throws IOException {
        // The tag's field number selects the case. Tag 64, for example, shifted right by 3 gives
        // field 8, which reads price. The loop ends when readTag returns 0, and a field that
        // repeats keeps the last value.
        for (int tag; (tag = input.readTag()) != 0; ) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                case 1: eventType = input.readInt32(); break;
                case 2: requestId = input.readStringRequireUtf8(); break;
                case 3: trackId = input.readStringRequireUtf8(); break;
                case 4: spaceKey = input.readStringRequireUtf8(); break;
                case 5: spaceId = input.readInt64(); break;
                case 6: networkSpaceId = input.readInt64(); break;
                case 7: networkType = input.readInt32(); break;
                case 8: price = input.readInt64(); break;
                case 9: bbb = input.readStringRequireUtf8(); break;
                case 10: level = input.readInt32(); break;
                case 11: requestOffset = input.readInt64(); break;
                case 12: winOffset = input.readInt64(); break;
                case 13: fillTime = input.readInt64(); break;
                case 14: startRequestTime = input.readInt64(); break;
                case 15: timestamp = input.readInt64(); break;
                case 16: adnTrackId = input.readStringRequireUtf8(); break;
                case 17: minaId = input.readInt64(); break;
                case 18: extra = input.readStringRequireUtf8(); break;
                // Field numbers above 18 are skipped, so input with extra fields still parses.
                default: input.skipField(tag);
            }
        }
    }
}
