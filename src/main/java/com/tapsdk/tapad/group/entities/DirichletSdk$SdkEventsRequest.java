/*
 * Wire form of an event batch. The sender sets mediaId and appends EventObjects with addEvents.
 * writeTo emits field 1 and then the list as field 2, in insertion order. mergeFrom rebuilds the
 * batch, adding one event per field-2 entry, and parseFrom runs it for a byte array.
 */
package com.tapsdk.tapad.group.entities;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A batch of the mediation's ad events (fill, win, view, click, close ...) for its server.
 */
public final class DirichletSdk$SdkEventsRequest extends GeneratedMessageLite {
    private static final DirichletSdk$SdkEventsRequest DEFAULT_INSTANCE = new DirichletSdk$SdkEventsRequest();

    private long mediaId = 0;
    /**
     * The list is final and never null; the order in which events are added is the order in which
     * writeTo passes them.
     */
    private final List<DirichletSdk$EventObject> events = new ArrayList<>();

    public static DirichletSdk$SdkEventsRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new DirichletSdk$SdkEventsRequest());
    }

    public static DirichletSdk$SdkEventsRequest parseFrom(byte[] data) {
        return (DirichletSdk$SdkEventsRequest) DEFAULT_INSTANCE.parseNew(data);
    }

    public long getMediaId() {
        return mediaId;
    }

    public static void setMediaId(DirichletSdk$SdkEventsRequest message, long value) {
        message.mediaId = value;
    }

    /**
     * Returns the live list, so changes made through it change the batch that writeTo sends.
     */
    public List<DirichletSdk$EventObject> getEventsList() {
        return events;
    }

    /**
     * Appends to the message's own list; repeated calls with the same event add it twice.
     */
    public static void addEvents(DirichletSdk$SdkEventsRequest message, DirichletSdk$EventObject value) {
        message.events.add(value);
    }

    @Override
    protected GeneratedMessageLite newMutableInstance() {
        return new DirichletSdk$SdkEventsRequest();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        writeInt64(output, 1, mediaId);
        writeMessages(output, 2, events);
    }

    @Override
    public void mergeFrom(CodedInputStream input) throws IOException {
        for (int tag; (tag = input.readTag()) != 0; ) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                case 1: mediaId = input.readInt64(); break;
                // Each field-2 occurrence becomes one new element; earlier elements are kept, so
                // merging twice doubles the list.
                case 2: events.add(readMessage(input, DirichletSdk$EventObject.getDefaultInstance())); break;
                default: input.skipField(tag);
            }
        }
    }
}
