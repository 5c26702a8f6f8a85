/*
 * Renders a byte sequence as a C-style escaped string. Common control characters, both quotes and
 * the backslash get named escapes, printable ASCII is copied as is, and every other byte becomes a
 * three-digit octal escape.
 */
package com.tapsdk.tapad;

/**
 * C 风格字符串转换器
 */
public final class CStringEscaper {
    /**
     * 按 C 风格转义字节序列
     *
     * @param byteSeq 字节序列
     * @return 转义后的字符串
     */
    public static String escape(ByteSequence byteSeq) {
        // Capacity equals the input length, which is exact when no byte needs escaping; escapes
        // grow the builder past it.
        final StringBuilder builder = new StringBuilder(byteSeq.size());

        for (int i = 0; i < byteSeq.size(); ++i) {
            switch (byteSeq.byteAt(i)) {
                case (byte) '\t':
                    builder.append("\\t");
                    break;

                case (byte) '\n':
                    builder.append("\\n");
                    break;

                case (byte) '\r':
                    builder.append("\\r");
                    break;

                case (byte) '\f':
                    builder.append("\\f");
                    break;

                case (byte) '\b':
                    builder.append("\\b");
                    break;

                case 0x07:
                    builder.append("\\a");
                    break;

                case 0x0b:
                    builder.append("\\v");
                    break;

                case (byte) '\"':
                    builder.append("\\\"");
                    break;

                case (byte) '\'':
                    builder.append("\\'");
                    break;

                case (byte) '\\':
                    builder.append("\\\\");
                    break;

                default:
                    // Java bytes are signed, so 0x80 to 0xFF read as negative and land here, along
                    // with controls below 0x20 and 0x7f.
                    if (byteSeq.byteAt(i) < 0x20 || byteSeq.byteAt(i) > 0x7e) {
                        builder.append('\\');
                        // Octal digits run high to low, and the top digit is masked to two bits so
                        // a negative byte still yields 0 to 3. For example, byte 0xE9 (-23) gives
                        // digits 3, 5 and 1, written as \351.
                        builder.append((char) ('0' + ((byteSeq.byteAt(i) >>> 6) & 0x3)));
                        builder.append((char) ('0' + ((byteSeq.byteAt(i) >>> 3) & 0x7)));
                        builder.append((char) ('0' + (byteSeq.byteAt(i) & 0x7)));
                    } else {
                        // Only the range 0x20 to 0x7e reaches this branch, so the char cast maps
                        // each byte to the same ASCII character.
                        builder.append((char) byteSeq.byteAt(i));
                    }
                    break;
            }
        }

        return builder.toString();
    }
}
