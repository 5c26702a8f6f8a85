/*
 * OkHttp interceptor that decrypts successful response bodies with the given ResponseCipher and
 * returns a response whose body is the plaintext bytes. Non-2xx responses and responses without a
 * body pass through unchanged. A decryption failure is logged and rethrown as a RuntimeException
 * that carries the status code and Content-Type.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.log.TapADLogger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class DecryptionInterceptor implements Interceptor {

    public final ResponseCipher cipher;

    public DecryptionInterceptor(ResponseCipher cipher) {
        this.cipher = cipher;
    }

    @Override
    public final Response intercept(Chain c) throws IOException {

        Request req = c.request();
        Response response = c.proceed(req);

        // isSuccessful is true only for status codes 200 to 299.
        if (response.isSuccessful()) {

            //这里也是个构建者模式，我们需要真的响应体
            Response.Builder builder = response.newBuilder();

            String mediaType = response.header("Content-Type");
            // A missing or empty Content-Type header is treated as JSON for the rebuilt body.
            if (mediaType == null || mediaType.isEmpty()) mediaType = "application/json";

            if (response.body() != null) {
                String body;
                // string() reads the body and closes it, so it can be read only once, and the
                // decrypted bytes have to replace it.
                body = response.body().string();
                if (cipher == null) {
                    // A null cipher fails only at this point, after a successful body has already
                    // been read.
                    throw new IllegalArgumentException("No encryption strategy");
                }
                byte[] decrypt;
                try {
                    System.currentTimeMillis();
                    decrypt = cipher.decrypt(body);
                    System.currentTimeMillis();
                } catch (Exception e) {

                    String responseInfo = "Response decryption failed";

                    if (e.getCause() != null) {
                        responseInfo += " - Cause: " + e.getCause().toString();
                    }
                    if (e.getMessage() != null) {
                        responseInfo += " - Message: " + e.getMessage();
                    }

                    TapADLogger.e(responseInfo + " - Response length: " + body.length() + " - Response code: " + response.code(), e);

                    String failureMessage = responseInfo + " (Response code: " + response.code() + ", Content-Type: " + response.header("Content-Type") + ")";
                    throw new RuntimeException(failureMessage, e);
                }
                if (decrypt != null) {
                    // The rebuilt body keeps the original media type.
                    builder.body(ResponseBody.create(MediaType.parse(mediaType), decrypt));
                    response = builder.build();
                }
            }
        }
        return response;
    }
}
