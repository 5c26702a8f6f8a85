package com.tapsdk.tapad;

import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * Tells the real WeChat app from one that only has its package name: its signing certificate's
 * MD5 must be WeChat's.
 */
public final class WxSignatureChecker {
    /** The MD5 of WeChat's signing certificate, lowercase hex. */
    public static final String WX_SIGNATURE_MD5 = "18c867f0717aa67b2ab7347505ba07ed";

    public static boolean isValid(Signature[] signatures) {
        if (signatures == null) {
            return false;
        }
        for (Signature signature : signatures) {
            try {
                byte[] digest = MessageDigest.getInstance("MD5").digest(signature.toByteArray());
                StringBuilder hex = new StringBuilder();
                for (byte b : digest) {
                    hex.append(String.format("%02x", b & 0xff));
                }
                if (WX_SIGNATURE_MD5.equals(hex.toString())) {
                    return true;
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }
}
