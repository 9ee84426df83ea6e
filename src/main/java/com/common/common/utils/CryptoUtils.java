package com.common.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The request encoding (ENCODE_DATA) and its sign, as the servers read them.
 */
public class CryptoUtils {

    /**
     * AES needs a 16, 24 or 32 byte key; these 16 UTF-8 bytes make it AES-128.
     */
    private static final String REQUEST_KEY = "gsdk-request-key";

    private CryptoUtils() {
    }

    /**
     * AES/ECB/PKCS5Padding with the request key, as URL-safe Base64 without padding.
     */
    public static String encode(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(REQUEST_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // The server must decode with the same flags: '-' and '_' instead of '+' and '/', with
            // no '=' and no line breaks.
            return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (Exception e) {
            // Every cipher failure surfaces as an unchecked exception, never as null.
            throw new IllegalStateException(e);
        }
    }

    public static String encrypt(String text) {
        return encode(text);
    }

    /**
     * Lowercase hex MD5 of the text followed by the request key.
     */
    public static String sign(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5")
                .digest((text + REQUEST_KEY).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // %02x prints a byte unsigned, e.g. -16 gives "f0", so the 16 bytes give 32
            // characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
