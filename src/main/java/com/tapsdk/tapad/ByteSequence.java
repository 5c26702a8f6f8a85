package com.tapsdk.tapad;

/**
 * Bytes read one at a time, as CStringEscaper escapes them.
 */
public interface ByteSequence {
    int size();

    byte byteAt(int index);
}
