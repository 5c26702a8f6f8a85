package com.tapsdk.tapad.protobuf;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A message in the protobuf wire format. The encoding itself is done by protobuf-javalite's
 * CodedOutputStream and CodedInputStream; each message writes and reads its own fields.
 */
public abstract class AbstractMessageLite {

    public abstract void writeTo(CodedOutputStream output) throws IOException;

    /**
     * Reads fields until the end of the input, replacing the values read; unknown fields are
     * skipped.
     */
    public abstract void mergeFrom(CodedInputStream input) throws IOException;

    public final byte[] toByteArray() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            CodedOutputStream output = CodedOutputStream.newInstance(bytes);
            writeTo(output);
            output.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException("Serializing to a byte array threw an IOException", e);
        }
    }
}
