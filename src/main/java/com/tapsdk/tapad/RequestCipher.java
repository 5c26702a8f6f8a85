/*
 * Builds signed, encoded tokens for outgoing SDK requests and decrypts response bodies, using the
 * secretKey and timestamp fixed at construction. Every token is the string
 * timestamp.version.signature passed through the shared AesCodec instance, where version is the
 * AesCodec encoding of "1.1". createAuthToken and the four encryptRequest overloads differ only in
 * what is signed. decryptResponse peels a layered body: AesCodec decode, keep the text after the
 * last dot, AesCodec decode again, then AES/CBC with key and IV taken from secretKey.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.group.entities.DirichletSdk$MediaConfigRequest;
import com.tapsdk.tapad.group.entities.DirichletSdk$SdkEventsRequest;
import com.tapsdk.tapad.group.entities.DirichletSdk$SdkFillRequest;
import com.tapsdk.tapad.group.entities.DirichletSdk$SpaceConfigRequest;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class RequestCipher {
  /**
   * Also used in decryptResponse as raw AES key bytes, so Cipher.init throws InvalidKeyException
   * unless its byte length is 16, 24 or 32.
   */
  public final String secretKey;
  /**
   * Written as the first field of every token.
   */
  public final long timestamp;

  public RequestCipher(long timestamp, String secretKey) {
    this.timestamp = timestamp;
    this.secretKey = secretKey;
  }

  public String createAuthToken(String mediaID)
      throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
          BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    AesCodec aesCodec = AesCodec.CodecInstanceHolder.INSTANCE;
    // The version is encoded before joining, so the token carries its encoded form rather than the
    // plain "1.1".
    String version = aesCodec.encode("1.1".getBytes());
    // Here the media ID string is signed; the request overloads instead sign their toByteArray
    // output, passing secretKey first.
    String signature = SignatureUtil.sign(mediaID, secretKey);
    // Example: timestamp 1000 yields "1000.<encoded version>.<signature>" before this outer
    // encoding.
    return aesCodec.encode((timestamp + "." + version + "." + signature).getBytes());
  }

  public String encryptRequest(DirichletSdk$MediaConfigRequest request)
      throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
          BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    AesCodec aesCodec = AesCodec.CodecInstanceHolder.INSTANCE;
    String version = aesCodec.encode("1.1".getBytes());
    String signature = SignatureUtil.signBytes(secretKey, request.toByteArray());
    return aesCodec.encode((timestamp + "." + version + "." + signature).getBytes());
  }

  public String encryptRequest(DirichletSdk$SdkEventsRequest request)
      throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
      BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    AesCodec aesCodec = AesCodec.CodecInstanceHolder.INSTANCE;
    String version = aesCodec.encode("1.1".getBytes());
    String signature = SignatureUtil.signBytes(secretKey, request.toByteArray());
    return aesCodec.encode((timestamp + "." + version + "." + signature).getBytes());
  }

  public String encryptRequest(DirichletSdk$SdkFillRequest request)
      throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
      BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    AesCodec aesCodec = AesCodec.CodecInstanceHolder.INSTANCE;
    String version = aesCodec.encode("1.1".getBytes());
    String signature = SignatureUtil.signBytes(secretKey, request.toByteArray());
    return aesCodec.encode((timestamp + "." + version + "." + signature).getBytes());
  }

  public String encryptRequest(DirichletSdk$SpaceConfigRequest request)
      throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
      BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    AesCodec aesCodec = AesCodec.CodecInstanceHolder.INSTANCE;
    String version = aesCodec.encode("1.1".getBytes());
    String signature = SignatureUtil.signBytes(secretKey, request.toByteArray());
    return aesCodec.encode((timestamp + "." + version + "." + signature).getBytes());
  }

  public byte[] decryptResponse(String responseBody)
      throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
          BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    AesCodec aesCodec = AesCodec.CodecInstanceHolder.INSTANCE;
    String deData = new String(aesCodec.decode(responseBody), StandardCharsets.UTF_8);
    // 取最后一个 '.' 之后的部分
    deData = deData.substring(deData.lastIndexOf(46) + 1);
    // 构建SecretKey
    SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey.getBytes(), "AES");
    // 获取IV
    byte[] iv = Arrays.copyOfRange(secretKey.getBytes(), 0, 16);
    // 构建密码器
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    // 设置解密模式、密钥和IV向量
    cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));
    // The kept segment is itself AesCodec-encoded, so it is decoded before the AES/CBC step; with
    // no dot, lastIndexOf gives -1 and the whole string is kept. The IV is the first 16 key bytes,
    // and padding that does not check out throws BadPaddingException.
    return cipher.doFinal(aesCodec.decode(deData));
  }
}
