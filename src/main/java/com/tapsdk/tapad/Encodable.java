/*
 * Declares the serialized size, initialization check and parser access for an encodable message.
 */
package com.tapsdk.tapad;

public interface Encodable {
    int getSerializedSize();

    boolean isInitialized();

    com.tapsdk.tapad.protobuf.AbstractMessageLite getParser();
}
