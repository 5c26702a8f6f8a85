package com.tapsdk.tapad;

import android.util.Base64;

/**
 * The text form of RequestCipher's bytes (Base64, which has no '.' and so can be joined and split
 * at dots): its version, token and the cipher text of a response.
 */
public final class AesCodec {

    public static final class CodecInstanceHolder {
        public static final AesCodec INSTANCE = new AesCodec();
    }

    public String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
