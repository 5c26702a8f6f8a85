package com.tapsdk.tapad.protobuf;

/**
 * The protobuf runtime's shared types the SDK's enums use.
 */
public final class Internal {
    /** An enum of a message: its number on the wire. */
    public interface EnumLite {
        int getNumber();
    }
}
