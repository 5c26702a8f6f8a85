package com.tapsdk.tapad;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * RequestCipher's keyed signatures: HMAC-SHA256 with the media key, in lower-case hex.
 */
public final class SignatureUtil {

    /** The signature of the media id. */
    public static String sign(String data, String key) throws NoSuchAlgorithmException, InvalidKeyException {
        return signBytes(key, data.getBytes(StandardCharsets.UTF_8));
    }

    /** The signature of a request's bytes. */
    public static String signBytes(String key, byte[] data) throws NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
