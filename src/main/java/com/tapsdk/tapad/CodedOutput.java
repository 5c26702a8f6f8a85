/*
 * Accumulates bytes in a growable array that can keep free room both before and after its content,
 * then turns the result into a StringValue. It starts either from a preallocated size or from a
 * ScriptValue whose bytes are copied in lazily on the first ensureSpace. If nothing is written,
 * build returns that ScriptValue untouched. The writers call ensureSpace and then copy at offset +
 * position.
 */
package com.tapsdk.tapad;

public final class CodedOutput {

  public ScriptValue deferredMessage;
  public byte[] buffer;
  public int offset;
  public int position;

  public static final byte[] EMPTY_BYTES = new byte[0];



  /**
   * No bytes are copied here; the message is converted and copied into the buffer only when the
   * first write calls ensureSpace.
   */
  public CodedOutput(ScriptValue message) {
    buffer = EMPTY_BYTES;
    offset = 0;
    position = 0;
    deferredMessage = message;
  }

  public CodedOutput(int size) {
    buffer = new byte[size];
    position = 0;
    offset = 0;
    deferredMessage = null;
  }



  // Makes room for padding bytes before and size bytes after the current content
  public void ensureSpace(int padding, int size) {
    // The first call replaces the deferred message with a buffer of exactly padding + length +
    // size bytes, holding the message starting at index padding.
    if (deferredMessage != null) {
      StringValue message = deferredMessage.toStringValue();
      deferredMessage = null;
      position = message.length;
      offset = padding;
      buffer = new byte[padding + position + size];
      System.arraycopy(message.bytes, message.offset, buffer, padding, position);
      return;
    }
    if (offset + position + size <= buffer.length && offset >= padding) {
      return;
    }
    // Example: with position 10, size 5 and padding 0, the minimum is 15, so the capacity becomes
    // 32. With position 40, size 10 and padding 8, the minimum is 58 and the doubled 80 wins.
    int minCapacity = padding + position + size;
    int newCapacity;
    if (minCapacity < 32) {
      newCapacity = 32;
    } else {
      newCapacity = position * 2;
      if (minCapacity > newCapacity) {
        newCapacity = minCapacity;
      }
    }
    // With padding, the content is moved so exactly size bytes remain after it, and everything
    // before it is free. In the 80-byte example, the new offset is 80 − 40 − 10 = 30.
    int newOffset = padding == 0 ? 0 : newCapacity - position - size;
    if (newCapacity != buffer.length) {
      byte[] newData = new byte[newCapacity];
      System.arraycopy(buffer, offset, newData, newOffset, position);
      buffer = newData;
      offset = newOffset;
    }
  }

  public void writeRawByte(byte data) {
    ensureSpace(0, 1);
    final byte[] bytes = buffer;
    bytes[offset + position++] = data;
  }

  public void writeBytes(StringValue data) {
    int len = data.length;
    ensureSpace(0, len);
    System.arraycopy(data.bytes, data.offset, buffer, offset + position, len);
    position += len;
  }

  public void writeString(String data) {
    char[] chars = data.toCharArray();
    NilValue cachedBytes = StringValue.nilValue;
    int length = chars.length;
    int size = length;
    // UTF-8 length: one extra byte from 0x80, two extra from 0x800
    for (int i = length - 1; i >= 0; i--) {
      char c = chars[i];
      // Example: "aé€" has 3 chars; é (233) adds 1 and € (8364) adds 2, giving 6 bytes reserved
      // and added to position.
      if (c >= 128) {
        size += (c >= 2048 ? 2 : 1);
      }
    }
    ensureSpace(0, size);
    StringValue.encodeUtf8(chars, chars.length, buffer, offset + position);
    position += size;
  }

  public ScriptValue build() {
    if (deferredMessage != null) {
      return deferredMessage;
    }
    // The buffer is trimmed to exactly position bytes at offset 0 before interning, unless it
    // already has that length.
    if (position != buffer.length) {
      byte[] copy = new byte[position];
      System.arraycopy(buffer, offset, copy, 0, position);
      buffer = copy;
      offset = 0;
    }
    return StringValue.internCopy(buffer, offset, position);
  }

  @Override
  public String toString() {
    return this.build().asString();
  }
}
