/*
 * Holds one code bit as a protobuf-lite message. newBuilder wraps a fresh instance, the static
 * setters write its fields directly, and writeTo emits the twelve fields under numbers 1 to 12.
 * mergeFrom reads the same numbers back, and DirichletSdk$AdSpaceBitConfig parses each of its
 * field-11 entries into one of these. Fields start at zero, false or the empty string, and a fresh
 * instance keeps those values for any field the input lacks.
 */
package com.tapsdk.tapad.group.entities;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import java.io.IOException;

/**
 * One code bit of an ad space: the network, its own space id, price (fen) and bidding type.
 */
public final class DirichletSdk$AdCodeBitConfig extends GeneratedMessageLite {
    /**
     * Every caller of getDefaultInstance gets this one object. The static setters write straight
     * into whatever instance they are given, so setting a field on this one would change what all
     * those callers see.
     */
    private static final DirichletSdk$AdCodeBitConfig DEFAULT_INSTANCE = new DirichletSdk$AdCodeBitConfig();

    /**
     * Stored as the raw number, so a value outside 0 to 3 comes through a read and a write
     * unchanged, even though getAdnType reports it as ADN_UNKNOWN.
     */
    private int adnType = 0;
    private String networkSpaceId = "";
    private long price = 0;
    private int bidType = 0;
    private int frequency = 0;
    private long cacheTime = 0;
    private long timestamp = 0;
    private int frequencyInSpace = 0;
    private int adType = 0;
    private boolean loadEmpty = false;
    private long adInterval = 0;
    private String adAnimationConfig = "";

    public static DirichletSdk$AdCodeBitConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Each call wraps a new instance, so a builder never shares fields with the default instance
     * or with another builder.
     */
    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new DirichletSdk$AdCodeBitConfig());
    }

    /** The network, as its AdNetworkType value. */
    public static void setAdnType(DirichletSdk$AdCodeBitConfig message, int value) {
        message.adnType = value;
    }

    public static void setNetworkSpaceId(DirichletSdk$AdCodeBitConfig message, String value) {
        message.networkSpaceId = value;
    }

    public static void setPrice(DirichletSdk$AdCodeBitConfig message, long value) {
        message.price = value;
    }

    /** 1 waterfall, 2 real-time bidding, 3 reveal (BidType values). */
    public static void setBidType(DirichletSdk$AdCodeBitConfig message, int value) {
        message.bidType = value;
    }

    /** The ad type, as its AdType value. */
    public static void setAdType(DirichletSdk$AdCodeBitConfig message, int value) {
        message.adType = value;
    }

    /**
     * Maps through forNumber: 2 gives ADN_CSJ, and 7 gives ADN_UNKNOWN while the field itself
     * still holds 7.
     */
    public DirichletSdk$AdnType getAdnType() {
        return DirichletSdk$AdnType.forNumber(adnType);
    }

    public String getNetworkSpaceId() {
        return networkSpaceId;
    }

    public long getPrice() {
        return price;
    }

    public int getBidType() {
        return bidType;
    }

    public int getFrequency() {
        return frequency;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getFrequencyInSpace() {
        return frequencyInSpace;
    }

    public int getAdType() {
        return adType;
    }

    public boolean getLoadEmpty() {
        return loadEmpty;
    }

    public long getAdInterval() {
        return adInterval;
    }

    public String getAdAnimationConfig() {
        return adAnimationConfig;
    }

    @Override
    protected GeneratedMessageLite newMutableInstance() {
        return new DirichletSdk$AdCodeBitConfig();
    }

    /**
     * The number each field is written under must match its case in mergeFrom, or a written
     * message reads back into the wrong field.
     */
    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        writeInt32(output, 1, adnType);
        writeString(output, 2, networkSpaceId);
        writeInt64(output, 3, price);
        writeInt32(output, 4, bidType);
        writeInt32(output, 5, frequency);
        writeInt64(output, 6, cacheTime);
        writeInt64(output, 7, timestamp);
        writeInt32(output, 8, frequencyInSpace);
        writeInt32(output, 9, adType);
        writeBool(output, 10, loadEmpty);
        writeInt64(output, 11, adInterval);
        writeString(output, 12, adAnimationConfig);
    }

    @Override
    public void mergeFrom(CodedInputStream input) throws IOException {
        // readTag returns 0 at the end of the input, which ends the loop. A field that appears
        // twice keeps the last value, so reading price 100 and then price 250 leaves 250.
        for (int tag; (tag = input.readTag()) != 0; ) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                case 1: adnType = input.readEnum(); break;
                // If the space id is not valid UTF-8, readStringRequireUtf8 throws and the parse
                // stops there, leaving only the fields read before it set.
                case 2: networkSpaceId = input.readStringRequireUtf8(); break;
                case 3: price = input.readInt64(); break;
                case 4: bidType = input.readInt32(); break;
                case 5: frequency = input.readInt32(); break;
                case 6: cacheTime = input.readInt64(); break;
                case 7: timestamp = input.readInt64(); break;
                case 8: frequencyInSpace = input.readInt32(); break;
                case 9: adType = input.readInt32(); break;
                case 10: loadEmpty = input.readBool(); break;
                case 11: adInterval = input.readInt64(); break;
                case 12: adAnimationConfig = input.readStringRequireUtf8(); break;
                // Field numbers this class does not know are skipped instead of failing, so input
                // that carries extra fields still parses.
                default: input.skipField(tag);
            }
        }
    }
}
