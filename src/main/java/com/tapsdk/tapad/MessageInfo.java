/*
 * Holds a default message instance, a layout string and its object table, and decodes a flags
 * integer from the start of the layout string once, in the constructor. getSerializedSize and
 * isInitialized each read one bit of those flags, and getParser returns the default instance.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.protobuf.GeneratedMessageLite;

public final class MessageInfo implements Encodable {
    public final String layoutInfo;

    public final int flags;

    public final Object[] objects;

    public final com.tapsdk.tapad.protobuf.AbstractMessageLite defaultInstance;

    // The leading characters encode the flags, 13 bits per char once a char is >= 0xD800.
    public MessageInfo(GeneratedMessageLite defaultInstance, String layoutInfo,
                Object[] objects) {
        this.defaultInstance = defaultInstance;
        this.layoutInfo = layoutInfo;
        this.objects = objects;

        int position = 0;
        // Worked trace: a first char of 0xD801 gives result 1 and shift 13; a following char
        // 0x0002 stops the loop and adds 2 << 13, so flags becomes 16385.
        char value = layoutInfo.charAt(position++);
        if (value < 0xD800) {
            flags = value;
        } else {
            int result = value & 0x1FFF;
            int shift = 13;
            while ((value = layoutInfo.charAt(position++)) >= 0xD800) {
                result |= (value & 0x1FFF) << shift;
                shift += 13;
            }
            result |= value << shift;
            flags = result;
        }
    }

    @Override
    public final int getSerializedSize() {
        return (flags & 1) == 1 ? 1 : 2;
    }

    @Override
    public final boolean isInitialized() {
        return (flags & 2) == 2;
    }

    @Override
    public final com.tapsdk.tapad.protobuf.AbstractMessageLite getParser() {
        return defaultInstance;
    }

    public final Object[] getObjects() {
        return objects;
    }

    public final String getInfo() {
        return layoutInfo;
    }
}
