package com.common.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads the servers' AES/CBC answers.
 */
public class AesUtils {

    private AesUtils() {
    }

    /**
     * AES/CBC/PKCS5Padding of standard Base64 text, key and IV as UTF-8 bytes; null on any failure.
     */
    public static String decrypt(String data, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // AES needs a key of 16, 24 or 32 UTF-8 bytes and a 16-byte IV; any other length
            // throws here. A non-ASCII character counts as more than one byte.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            // A wrong key, IV or padding throws, and this returns null.
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtils.warn("COM-AesUtils", "decrypt failed: " + e);
            return null;
        }
    }
}
