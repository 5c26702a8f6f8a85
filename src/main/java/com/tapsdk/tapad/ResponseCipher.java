package com.tapsdk.tapad;

import java.security.GeneralSecurityException;

/**
 * Turns a response body back into the bytes it carries (DecryptionInterceptor's cipher), the
 * shape of RequestCipher.decryptResponse.
 */
public interface ResponseCipher {
    byte[] decrypt(String responseBody) throws GeneralSecurityException;
}
