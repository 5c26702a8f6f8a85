package com.tapsdk.tapad;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Text helpers of the core.
 */
public final class TextHelper {
    /** The MD5 digest of the text, in uppercase hex; "" when the digest is unavailable. */
    public static String encrypt(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
