package com.tapsdk.tapad;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class UrlUtils {

    /**
     * Uppercase digits; sha1Hex lowercases the whole string afterwards.
     */
    public static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    /**
     * 校验字符串是否为合法的 URL 格式。
     *
     * <p><b>允许与不允许的示例：</b>
     * <pre>{@code
     * // URL 合法性校验
     * UrlUtils.isValidUrl(null);                      // 返回：false，空值不允许
     * UrlUtils.isValidUrl("");                         // 返回：false，空字符串不允许
     * UrlUtils.isValidUrl("invalidurl");               // 返回：false，缺少协议头
     * UrlUtils.isValidUrl("https://example.com");      // 返回：true，合法的 HTTPS URL
     * }</pre>
     */
    public static boolean isValidUrl(String url) {
        if (url == null || url.length() <= 0) {
            return false;
        }
        boolean isURL = true;
        try {
            // Only checks that java.net.URL can parse it, which needs a known protocol; the host
            // and path are not checked.
            new URL(url);
        } catch (MalformedURLException e) {
            isURL = false;
        }
        return isURL;
    }

    /***
     * 链接编码.
     *
     * <p><b>功能说明：</b>
     * <p>使用 UTF-8 字符集对 URL 字符串进行百分比编码（Percent-Encoding），将特殊字符转换为 %XX 形式。
     *
     * <p><b>允许与不允许的示例：</b>
     * <pre>{@code
     * // URL 编码
     * UrlUtils.urlEncode("hello world");              // 返回："hello+world"
     * UrlUtils.urlEncode("key=value&foo=bar");        // 返回："key%3Dvalue%26foo%3Dbar"
     * UrlUtils.urlEncode("名前");                       // 返回："%E5%90%8D%E5%89%8D"（UTF-8 编码）
     * }</pre>
     *
     * @param str 待编码字符串
     * @return UTF-8 编码后的字符串，编码失败时返回空字符串
     */
    public static String urlEncode(String str) {
        // The empty string doubles as the failure result, so callers cannot tell it apart from
        // encoding an empty input.
        String rst = "";
        try {
            rst = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // we can't encode with UTF-8?
        }
        return rst;
    }

    /***
     * 产生 Tamper-Protected Params 用到的 sha.
     *
     * <p><b>功能说明：</b>
     * <p>计算输入字符串的 SHA-1 摘要并转换为小写十六进制字符串，常用于 Tamper-Protected Params 签名或防篡改校验。
     *
     * <p><b>允许与不允许的示例：</b>
     * <pre>{@code
     * // SHA-1 计算
     * UrlUtils.sha1Hex("abc");                        // 返回："a9993e364706816aba3e25717850c26c9cd0d89d"
     * UrlUtils.sha1Hex("test123");                     // 返回 SHA-1 的小写十六进制字符串
     * UrlUtils.sha1Hex(null);                          // 返回：null，出现异常时返回 null
     * }</pre>
     *
     * @return SHA-1 小写十六进制字符串，异常时返回 {@code null}
     */
    public static String sha1Hex(String str) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] data = str.getBytes(StandardCharsets.UTF_8);
            sha1.update(data, 0, data.length);
            byte[] dig = sha1.digest();

            int len = dig.length;
            // Two hex characters per byte: the 20-byte SHA-1 digest gives 40 characters.
            char[] out = new char[len << 1];
            for (int i = 0; i < len; i++) {
                byte c = dig[i];
                int hi = i * 2;
                // Masking drops the sign extension of a negative byte, keeping both indices within
                // 0 to 15: byte 0xAB gives 'A' then 'B'.
                out[hi] = HEX_CHARS[(0xF0 & c) >>> 4];
                out[hi + 1] = HEX_CHARS[0x0F & c];
            }

            return new String(out).toLowerCase();
        } catch (Throwable t) {
            Log.e("Compass", "Cannot tamper-protect params", t);
            return null;
        }
    }

}
