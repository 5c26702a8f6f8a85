/*
 * Lua string value backed by a slice (bytes, offset, length) of a UTF-8 byte array, with a hash
 * computed once. Strings of up to 32 bytes are interned through a 128-slot cache. Arithmetic and
 * comparison parse the bytes as a number on demand, with NaN meaning not a number. Binary
 * operators use double dispatch, where the left operand calls a method on the right one, passing
 * itself or its parsed value. toJavaString and encodeUtf8 convert between this byte form and Java
 * chars, and prependTo writes the bytes into a CodedOutput that fills its buffer from the end.
 */
package com.tapsdk.tapad;

public final class StringValue extends LuaValue {

    // Interning cache for short strings, indexed by the low bits of the hash.
    public static final class StringCache {

        /**
         * The slot index is hash & (slots.length - 1), so the array size must stay a power of two;
         * a new string landing on an occupied slot replaces the earlier entry.
         */
        public static final StringValue[] slots = new StringValue[128];
    }
    /**
     * Static, so every string instance reports this same table from getMetatable.
     */
    public static LuaTable nilValue;


    public static StringValue fromString(String str) {
        char[] chars = str.toCharArray();
        int len = chars.length;

        // The first pass counts the extra bytes each char needs in UTF-8: one for chars from 0x80
        // to 0x7FF, two above that. For "aé€", len grows from 3 to 3 + 1 + 2 = 6.
        int i = len;
        while (--i >= 0) {
            char c = chars[i];
            if (c < '\u0080') {

            } else if (c < '\u0800') {
                len += 1;
            } else {
                len += 2;
            }
        }

        byte[] bytes = new byte[len];
        encodeUtf8(chars, chars.length, bytes, 0);
        // The array was created here and is held nowhere else, so wrapping it without a copy is
        // enough.
        return internWrap(bytes, 0, len);
    }


    @Override
    public final boolean isInteger() {
        double parsed = parseNumber();
        // "3.0" parses to 3.0 and passes, "3.5" fails the cast round-trip, and non-numeric text
        // fails on NaN.
        return !Double.isNaN(parsed) && (int) parsed == parsed;
    }


    @Override
    public final boolean isNumber() {
        return !Double.isNaN(parseNumber());
    }

    @Override
    public final LuaValue getMetatable() {
        return StringValue.nilValue;
    }


    @Override
    public final StringValue checkString() {
        return this;
    }

    @Override
    public final double toDouble() {
        double d = parseNumber();
        // Non-numeric text converts to 0.0 here, whereas checkDouble rejects it.
        return Double.isNaN(d) ? 0.0 : d;
    }

    @Override
    public final double checkDouble() {
        double d = parseNumber();
        if (Double.isNaN(d)) {
            typeError("number");
            throw null;
        }
        return d;
    }

    @Override
    public final int checkInt() {
        // Goes through long, so "3.9" gives 3 and "-3.9" gives -3 by truncation.
        return (int) checkLong();
    }

    @Override
    public final long toLong() {
        return (long) toDouble();
    }

    @Override
    public final long checkLong() {
        return (long) checkDouble();
    }

    @Override
    public final boolean isString() {
        return true;
    }


    @Override
    public final LuaValue negate() {
        double d = parseNumber();
        if (Double.isNaN(d)) {
            return super.negate();
        } else {
            return DoubleValue.valueOf(-d);
        }
    }


    @Override
    public final LuaValue toNumber() {
        double d = parseNumber();
        if (Double.isNaN(d)) {
            return LuaValue.NIL;
        } else {
            return DoubleValue.valueOf(d);
        }
    }

    @Override
    public final int typeCode() {
        return 4;
    }

    @Override
    public final LuaValue toLuaString() {
        return this;
    }


    @Override
    public final LuaValue len() {
        // Counts bytes, not chars: "é" has length 2.
        return IntegerValue.valueOf(length);
    }


    @Override
    public final int length() {
        return length;
    }


    @Override
    public final int rawLength() {
        return length;
    }

    public final int byteAt(int index) {
        // Masking returns the byte as 0 to 255 rather than as a signed value.
        return bytes[offset + index] & 0xff;
    }


    @Override
    public final int toInt() {
        return (int) (long) toDouble();
    }


    @Override
    public final String checkJavaString() {
        return toJavaString();
    }


    @Override
    public final String typeName() {
        return "string";
    }


    @Override
    public final String optJavaString(String defval) {
        // defval is not consulted; a string instance always supplies its own text.
        return toJavaString();
    }


    @Override
    public final int optInt(int defval) {
        // Non-numeric text raises the same error as checkDouble; otherwise the number is converted
        // by DoubleValue's own int rule.
        return DoubleValue.valueOf(checkDouble()).checkInt();
    }


    @Override
    public final LuaFunction checkNumberValue() {
        return DoubleValue.valueOf(checkDouble());
    }

    @Override
    public final StringValue stringValue() {
        return this;
    }

    // Decodes the UTF-8 bytes into a Java string.
    @Override
    public final String toJavaString() {
        byte[] b = bytes;
        int i = offset;
        int n = length + i;
        int count = 0;
        // The first pass sizes the char array from each lead byte. Lead bytes 0xC0 to 0xDF count
        // as 2-byte sequences, 0xE0 and above as 3-byte ones, and anything else as one byte.
        for (int j = i; j < n; count++) {
            int lead = b[j] & 0xE0;
            if (lead == 0xC0) {
                j += 2;
            } else if (lead == 0xE0) {
                j += 3;
            } else {
                j += 1;
            }
        }
        char[] chars = new char[count];
        int k = 0;
        while (i < n) {
            int c = b[i];
            // A negative byte is 0x80 or above, and -32 or more means 0xE0 or above, a 3-byte
            // sequence. Trace: bytes C3 A9 give c = -61, which takes the 2-byte branch: (0x03 <<
            // 6) | 0x29 = 233, which is 'é'.
            if (c < 0 && i + 1 < n) {
                if (c >= -32 && i + 2 < n) {
                    c = ((b[i + 1] & 0x3F) << 6) | ((c & 0x0F) << 12) | (b[i + 2] & 0x3F);
                    i += 3;
                } else {
                    c = ((c & 0x3F) << 6) | (b[i + 1] & 0x3F);
                    i += 2;
                }
            } else {
                i++;
            }
            chars[k++] = (char) c;
        }
        return new String(chars);
    }


    @Override
    public final LuaValue concatTo(StringValue rhs) {
        // The result is rhs followed by this, so concat, which calls lhs.concatTo(this), yields
        // lhs then this: "ab" concatenated with "cd" runs "ab".concatTo("cd") on the right operand
        // and gives "abcd".
        int len = rhs.length + length;
        byte[] b = new byte[len];
        System.arraycopy(rhs.bytes, rhs.offset, b, 0, rhs.length);
        System.arraycopy(bytes, offset, b, rhs.length, length);
        return internWrap(b, 0, len);
    }


    @Override
    public final LuaValue concatNumberTo(LuaFunction rhs) {
        // The number is turned into a string by its checkString and placed in front of this
        // string.
        return concatTo(rhs.checkString());
    }


    @Override
    public final LuaValue concat(LuaValue lhs) {
        return lhs.concatTo(this);
    }


    /**
     * Reached from lhs.add(this) once the left operand has parsed to a number, so lhs carries the
     * left operand's value.
     */
    @Override
    public final LuaValue addNumber(double lhs) {

        // The checkNumber calls in these operand methods throw LuaError on a non-numeric
        // string.
        return DoubleValue.valueOf(checkNumber() + lhs);

    }


    @Override
    public final LuaValue multiplyNumber(double lhs) {

        return DoubleValue.valueOf(checkNumber() * lhs);

    }


    @Override
    public final LuaValue powerWith(double lhs) {

        return MathFunctions.power(lhs, checkNumber());

    }


    @Override
    public final LuaValue powerWithInt(int lhs) {

        return MathFunctions.power(lhs, checkNumber());

    }


    @Override
    public final LuaValue divideInto(double lhs) {

        return DoubleValue.divide(lhs, checkNumber());

    }


    @Override
    public final LuaValue addInt(int lhs) {

        return DoubleValue.valueOf(checkNumber() + lhs);

    }


    @Override
    public final LuaValue multiplyInt(int lhs) {

        return DoubleValue.valueOf(checkNumber() * lhs);

    }


    @Override
    public final LuaValue moduloOf(double lhs) {
        // Floored modulo, whose result takes the divisor's sign: lhs -5 with this string 3 gives
        // -5 - floor(-1.67) * 3 = -5 + 6 = 1. A zero divisor returns NaN instead of dividing.
        double rhs = checkNumber();
        if (rhs != 0) {
            return DoubleValue.valueOf(lhs - Math.floor(lhs / rhs) * rhs);
        } else {
            return DoubleValue.NAN;
        }
    }


    /**
     * Computes lhs minus this, matching subtract, where the left operand passes its own value:
     * "10" - "4" runs "4".subtractFrom(10) and gives 6.
     */
    @Override
    public final LuaValue subtractFrom(double lhs) {

        return DoubleValue.valueOf(lhs - checkNumber());

    }


    @Override
    public final boolean equalsString(StringValue rhs) {
        // Checks go cheapest first: identity, length, same backing slice, stored hash, and only
        // then a byte-by-byte comparison.
        if (this == rhs) {
            return true;
        } else if (rhs.length != length) {
            return false;
        } else if (rhs.bytes == bytes && rhs.offset == offset) {
            return true;
        } else if (rhs.hash != hash) {
            return false;
        } else {
            for (int i = 0, j = rhs.offset, k = offset; i < length; ++i, ++j, ++k) {
                if (bytes[k] != rhs.bytes[j]) {
                    return false;
                }
            }
        }
        return true;
    }


    @Override
    public final int compareStrings(StringValue rhs) {
        int i = 0, j = 0;
        for (; i < length && j < rhs.length; ++i, ++j) {
            // Bytes compare as signed values, so any byte 0x80 or above sorts before every ASCII
            // byte; when one string is a prefix of the other, the shorter one sorts first.
            int c = bytes[offset + i];
            int d = rhs.bytes[rhs.offset + j];
            if (c != d) {
                return c - d;
            }
        }
        return length - rhs.length;
    }


    @Override
    public final boolean lessThanNumber(double rhs) {
        // Mixing a string and a number in an ordering comparison always raises this error, in each
        // of these six methods.
        error("attempt to compare string with number");
        throw null;
    }


    @Override
    public final boolean lessOrEqualNumber(double rhs) {
        error("attempt to compare string with number");
        throw null;
    }


    @Override
    public final boolean greaterThanNumber(double rhs) {
        error("attempt to compare string with number");
        throw null;
    }


    @Override
    public final boolean lessThanInt(int rhs) {
        error("attempt to compare string with number");
        throw null;
    }


    @Override
    public final boolean lessOrEqualInt(int rhs) {
        error("attempt to compare string with number");
        throw null;
    }


    @Override
    public final boolean greaterThanInt(int rhs) {
        error("attempt to compare string with number");
        throw null;
    }


    /**
     * Unparseable text goes to the ADD metamethod lookup; otherwise the right operand receives
     * this value as its left-hand number.
     */
    @Override
    public final LuaValue add(LuaValue rhs) {
        double v = parseNumber();
        return Double.isNaN(v) ? arithmeticMetatag(ADD, rhs) : rhs.addNumber(v);
    }


    @Override
    public final LuaValue subtract(LuaValue rhs) {
        double v = parseNumber();
        return Double.isNaN(v) ? arithmeticMetatag(SUB, rhs) : rhs.subtractFrom(v);
    }


    @Override
    public final LuaValue multiply(LuaValue rhs) {
        double v = parseNumber();
        return Double.isNaN(v) ? arithmeticMetatag(MUL, rhs) : rhs.multiplyNumber(v);
    }


    @Override
    public final LuaValue power(LuaValue rhs) {
        double v = parseNumber();
        return Double.isNaN(v) ? arithmeticMetatag(POW, rhs) : rhs.powerWith(v);
    }


    @Override
    public final LuaValue divide(LuaValue rhs) {
        double v = parseNumber();
        return Double.isNaN(v) ? arithmeticMetatag(DIV, rhs) : rhs.divideInto(v);
    }


    @Override
    public final LuaValue modulo(LuaValue rhs) {
        double v = parseNumber();
        return Double.isNaN(v) ? arithmeticMetatag(MOD, rhs) : rhs.moduloOf(v);
    }


    @Override
    public final boolean equalTo(LuaValue rhs) {
        return rhs.equalsString(this);
    }


    @Override
    public final boolean greaterOrEqual(LuaValue rhs) {
        return rhs.compareStrings(this) <= 0;
    }


    /**
     * The call runs on rhs with this as the argument, so the sign is reversed: "a".lessThan("b")
     * runs "b".compareStrings("a"), which is positive, giving true.
     */
    @Override
    public final boolean lessThan(LuaValue rhs) {
        return rhs.compareStrings(this) > 0;
    }


    @Override
    public final boolean lessOrEqual(LuaValue rhs) {
        return rhs.compareStrings(this) >= 0;
    }


    @Override
    public final boolean rawEqualTo(LuaValue rhs) {
        return rhs.equalsString(this);
    }


    @Override
    public final LuaFunction toNumberOrThrow(String message) {
        double v = parseNumber();
        if (Double.isNaN(v)) {
            throw new LuaError(message);
        }
        return DoubleValue.valueOf(v);
    }

    @Override

    public final boolean equals(Object o) {
        if (o instanceof StringValue) {
            return equalsString((StringValue) o);
        }
        return false;
    }

    @Override

    public final int hashCode() {
        return hash;
    }

    // Samples at most about 32 bytes of the string, from the end.
    public static int hashBytes(byte[] bytes, int offset, int len) {

        // For len 100, step is 100 / 32 + 1 = 4, so bytes 99, 95, ..., 3 are mixed in, 25 of them;
        // below 32 bytes step is 1 and every byte counts.
        int step = (len >> 5) + 1;
        int h;
        for (h = len; len >= step; len -= step) {
            h = h ^ ((h << 5) + (h >> 2) + (bytes[offset + len - 1] & 0x0FF));
        }
        return h;
    }

    public static boolean regionEquals(byte[] a, int i, byte[] b, int j, int n) {
        // Returns false rather than reading past either array when a range runs off its end.
        if (a.length < i + n || b.length < j + n) {
            return false;
        }
        while (--n >= 0) {
            if (a[i++] != b[j++]) {
                return false;
            }
        }
        return true;
    }


    public final StringValue substring(int start, int end) {
        int i = offset + start;
        int n = end - start;
        // Long substrings share the parent's array and short ones copy. With length 10, a 5-byte
        // substring shares and a 4-byte one gets its own array, so a small piece does not keep a
        // large array reachable.
        if (n >= length / 2) {
            return internWrap(bytes, i, n);
        } else {
            return internCopy(bytes, i, n);
        }
    }

    /**
     * Encodes each char on its own into 1, 2 or 3 bytes, so a surrogate pair becomes two 3-byte
     * sequences. The caller must size the array as fromString does; the return value is the byte
     * count written.
     */
    public static int encodeUtf8(char[] chars, int nchars, byte[] bytes, int off) {
        int j = off;
        for (int i = 0; i < nchars; i++) {
            char ch = chars[i];
            if (ch < 0x0080) {
                bytes[j++] = (byte) ch;
            } else if (ch < 0x0800) {
                bytes[j++] = (byte) (((ch >> 6) & 0x1F) | 0xC0);
                bytes[j++] = (byte) ((ch & 0x3F) | 0x80);
            } else {
                bytes[j++] = (byte) (((ch >> 12) & 0x0f) | 0xE0);
                bytes[j++] = (byte) (((ch >> 6) & 0x3F) | 0x80);
                bytes[j++] = (byte) ((ch & 0x3F) | 0x80);
            }
        }
        return j - off;
    }

    // Copies the bytes; strings of at most 32 bytes go through the cache.
    public static StringValue internCopy(byte[] bytes, int offset, int length) {

        // The copy leaves the caller free to reuse or change its own array afterwards.
        if (length > 32) {
            byte[] copy = new byte[length];
            System.arraycopy(bytes, offset, copy, 0, length);
            return new StringValue(copy, 0, length);
        } else {
            int h = hashBytes(bytes, offset, length);
            int slot = h & (StringCache.slots.length - 1);
            StringValue value = StringCache.slots[slot];
            // A slot entry is reused only if hash, length and bytes all match; otherwise a fresh
            // copy replaces whatever was in the slot.
            if (value == null || value.hash != h || value.length != length
                    || !regionEquals(value.bytes, value.offset, bytes, offset, length)) {
                byte[] copy = new byte[length];
                System.arraycopy(bytes, offset, copy, 0, length);
                value = new StringValue(copy, 0, length);
                StringCache.slots[slot] = value;
            }
            return value;
        }
    }

    // Shares the given array; arrays of at most 32 bytes go through the cache.
    public static StringValue internWrap(byte[] bytes, int offset, int length) {

        // The test uses the whole array's length, not the slice length, so a 4-byte slice of a
        // 100-byte array is never cached. The array is kept by reference, so callers must not
        // change it afterwards.
        if (bytes.length > 32) {
            return new StringValue(bytes, offset, length);
        } else {
            int h = hashBytes(bytes, offset, length);
            int slot = h & (StringCache.slots.length - 1);
            StringValue value = StringCache.slots[slot];
            if (value == null || value.hash != h || value.length != length
                    || !regionEquals(value.bytes, value.offset, bytes, offset, length)) {
                value = new StringValue(bytes, offset, length);
                StringCache.slots[slot] = value;
            }
            return value;
        }
    }

    // Returns NaN when the trimmed content is not a number.
    public final double parseNumber() {

        int p = this.offset;
        int n = this.length + p;
        // Only the space character is trimmed from each end; empty or all-space text yields NaN.
        for (; p < n && bytes[p] == ' '; p++) {
        }
        for (; p < n && bytes[n - 1] == ' '; n--) {
        }
        if (p >= n) {

            return Double.NaN;
        }

        // "0x1F" parses in base 16 to 31. A sign before 0x is not recognised here, so "-0x10"
        // falls to the decimal path and ends as NaN.
        if (bytes[p] == '0' && p + 1 < n && (bytes[p + 1] == 'x' || bytes[p + 1] == 'X')) {

            return parseRadix(16, p + 2, n);

        } else {

            double d = parseRadix(10, p, n);
            if (Double.isNaN(d)) {

                // The fallback only examines and parses the first 64 bytes, and accepts only
                // signs, '.', 'e', 'E' and digits. For example, "1.5e3" fails parseRadix at '.'
                // and reaches Double.parseDouble, which gives 1500.0.
                if (n > p + 64) {

                    n = p + 64;
                }

                for (int i = p; i < n; i++) {
                    switch (bytes[i]) {
                        case '+':
                        case '-':
                        case '.':
                        case 'e':
                        case 'E':
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            continue;
                        default:
                            return Double.NaN;
                    }
                }

                char[] c2 = new char[n - p];
                for (int i = p; i < n; i++) {
                    c2[i - p] = (char) bytes[i];
                }
                // Text that passes the scan but is malformed, such as "1e+-", still makes
                // parseDouble throw NumberFormatException, which maps to NaN.
                try {
                    return Double.parseDouble(new String(c2));
                } catch (Exception lpve) {
                    return Double.NaN;
                }
            }
            return d;
        }
    }

    public final double parseRadix(int radix, int p, int n) {

        boolean neg = (bytes[p] == '-');
        if (neg) {
            ++p;
        }

        long d = 0;
        for (int i = p; i < n; i++) {
            int digit, c = bytes[i];
            // In base 10 every byte maps as c - '0', so letters fall out of range; in base 16, 'F'
            // and 'f' both give 15.
            if (radix <= 10 || (c >= '0' && c <= '9')) {
                digit = c - '0';
            } else if (c >= 'A' && c <= 'Z') {
                digit = c - ('A' - 10);
            } else {
                digit = c - ('a' - 10);
            }
            if (digit < 0 || digit >= radix) {
                return Double.NaN;
            }
            d *= radix;
            d += digit;
            // The accumulator turning negative signals long overflow, which also returns NaN.
            if (d < 0) {
                return Double.NaN;
            }
        }
        return neg ? -d : d;
    }


    public final double checkNumber() {
        double v = parseNumber();
        if (Double.isNaN(v)) {
            throw new LuaError("attempt to perform arithmetic on string");
        }
        return v;
    }


    // Prepends the bytes, or concatenates onto a pending non-string value.
    @Override
    public final CodedOutput prependTo(CodedOutput dos) {

        // A null or string deferred value lets the bytes go straight into the buffer: the write
        // offset moves back by length and position grows by length.
        if (dos.deferredMessage == null || dos.deferredMessage.isString()) {
            int length = this.length;
            dos.ensureSpace(length, 0);
            byte[] buffer = dos.buffer;

            int newOffset = dos.offset - length;
            System.arraycopy(this.bytes, this.offset, buffer, newOffset, length);
            dos.offset = newOffset;
            dos.position += length;
            dos.deferredMessage = null;
            return dos;
        } else {

            // Otherwise the pending value absorbs this string through concatTo, and buffer,
            // position and offset are reset to empty, so only the deferred result remains.
            LuaValue nestedMessage = dos.deferredMessage.concatTo(this);
            dos.buffer = CodedOutput.EMPTY_BYTES;
            dos.position = 0;
            dos.offset = 0;
            dos.deferredMessage = nestedMessage;
            return dos;
        }
    }

    /**
     * Computed once in the constructor from the slice alone, so equal byte runs in different
     * arrays hash alike, which equalsString relies on.
     */
    public final int hash;


    /**
     * May be shared with other instances through internWrap or substring, so its contents must not
     * be changed.
     */
    public final byte[] bytes;


    public final int offset;


    public final int length;


    /**
     * Keeps the array by reference without copying it.
     */
    public StringValue(byte[] bytes, int offset, int length) {
        this.bytes = bytes;
        this.offset = offset;
        this.length = length;
        this.hash = hashBytes(bytes, offset, length);
    }
}
