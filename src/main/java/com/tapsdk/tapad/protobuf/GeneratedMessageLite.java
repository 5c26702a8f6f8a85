package com.tapsdk.tapad.protobuf;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Base of the SDK's messages. Values are set through the messages' static setters on a builder's
 * instance; the builder copies that instance first when build() has already handed it out, so a
 * built message never changes.
 */
public abstract class GeneratedMessageLite extends AbstractMessageLite {

    /** A fresh, empty message of the same type. */
    protected abstract GeneratedMessageLite newMutableInstance();

    public static class Builder {
        public GeneratedMessageLite instance;
        private boolean shared;

        public Builder(GeneratedMessageLite instance) {
            this.instance = instance;
        }

        public void copyOnWrite() {
            if (shared) {
                instance = instance.copy();
                shared = false;
            }
        }

        public GeneratedMessageLite build() {
            shared = true;
            return instance;
        }
    }

    public final GeneratedMessageLite copy() {
        return parseNew(toByteArray());
    }

    /** Parses bytes into a new message of this message's type. */
    public final GeneratedMessageLite parseNew(byte[] data) {
        GeneratedMessageLite message = newMutableInstance();
        try {
            message.mergeFrom(CodedInputStream.newInstance(data));
        } catch (IOException e) {
            throw new IllegalArgumentException("malformed " + getClass().getSimpleName() + ": " + e.getMessage(), e);
        }
        return message;
    }

    // ----- field writers: values equal to the default are not written, as proto3 does -----

    protected static void writeString(CodedOutputStream output, int field, String value) throws IOException {
        if (value != null && !value.isEmpty()) output.writeString(field, value);
    }

    protected static void writeInt64(CodedOutputStream output, int field, long value) throws IOException {
        if (value != 0) output.writeInt64(field, value);
    }

    protected static void writeInt32(CodedOutputStream output, int field, int value) throws IOException {
        if (value != 0) output.writeInt32(field, value);
    }

    protected static void writeDouble(CodedOutputStream output, int field, double value) throws IOException {
        if (value != 0) output.writeDouble(field, value);
    }

    protected static void writeBool(CodedOutputStream output, int field, boolean value) throws IOException {
        if (value) output.writeBool(field, true);
    }

    protected static void writeMessage(CodedOutputStream output, int field, AbstractMessageLite value) throws IOException {
        if (value != null) output.writeByteArray(field, value.toByteArray());
    }

    protected static void writeMessages(CodedOutputStream output, int field, List<? extends AbstractMessageLite> values) throws IOException {
        for (AbstractMessageLite value : values) output.writeByteArray(field, value.toByteArray());
    }

    protected static void writeStrings(CodedOutputStream output, int field, List<String> values) throws IOException {
        for (String value : values) output.writeString(field, value);
    }

    /** A map<int64,int64> field: one entry message {key = 1, value = 2} per pair. */
    protected static void writeLongMap(CodedOutputStream output, int field, Map<Long, Long> values) throws IOException {
        for (Map.Entry<Long, Long> entry : values.entrySet()) {
            output.writeTag(field, WireFormat.WIRETYPE_LENGTH_DELIMITED);
            int size = CodedOutputStream.computeInt64Size(1, entry.getKey()) + CodedOutputStream.computeInt64Size(2, entry.getValue());
            output.writeUInt32NoTag(size);
            output.writeInt64(1, entry.getKey());
            output.writeInt64(2, entry.getValue());
        }
    }

    protected static void readLongMapEntry(CodedInputStream input, Map<Long, Long> values) throws IOException {
        CodedInputStream entry = CodedInputStream.newInstance(input.readByteArray());
        long key = 0;
        long value = 0;
        for (int tag; (tag = entry.readTag()) != 0; ) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                case 1: key = entry.readInt64(); break;
                case 2: value = entry.readInt64(); break;
                default: entry.skipField(tag);
            }
        }
        values.put(key, value);
    }

    /** Reads a length-delimited field into a new message of the given type. */
    @SuppressWarnings("unchecked")
    protected static <M extends GeneratedMessageLite> M readMessage(CodedInputStream input, M defaultInstance) throws IOException {
        return (M) defaultInstance.parseNew(input.readByteArray());
    }
}
