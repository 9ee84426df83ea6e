package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The server side of the SDK's protocol encodings, written with the JDK: the request encoding and
 * sign of com.common.common.utils.CryptoUtils, the AES/CBC answers that AesUtils.decrypt reads, and
 * the Volley fork's framework encryption (EncryptTool with the request's random key).
 */
public final class Codec {

    /** Header in which the Volley fork sends a request's random key. */
    public static final String RANDOM_KEY_HEADER = "X-Random-Key";
    /** Key of CryptoUtils' request encoding and sign. */
    public static final String REQUEST_KEY = "gsdk-request-key";

    private Codec() {
    }

    /** Inverse of CryptoUtils.encode/encrypt: URL-safe Base64 of AES/ECB/PKCS5 with REQUEST_KEY. */
    public static String decode(String encoded) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(REQUEST_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.getUrlDecoder().decode(encoded)), StandardCharsets.UTF_8);
    }

    /** CryptoUtils.sign: lowercase hex MD5 of the text followed by REQUEST_KEY. */
    public static String sign(String text) throws Exception {
        return md5Hex(text + REQUEST_KEY);
    }

    /** Lowercase hex MD5 of the UTF-8 text. */
    public static String md5Hex(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Decodes ENCODE_DATA and checks its sign; throws when the sign doesn't match. */
    public static String decodeSigned(String encoded, String sign) throws Exception {
        String text = decode(encoded);
        if (sign == null || !sign.equals(sign(text))) {
            throw new SecurityException("bad sign");
        }
        return text;
    }

    /** What AesUtils.decrypt reads: standard Base64 of AES/CBC/PKCS5 with the given key and IV. */
    public static String aesCbcEncrypt(String text, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Inverse of EncryptTool.encryptDataWithAES_ECB_PKCS7Padding: standard Base64, AES/ECB. */
    public static String frameworkDecrypt(String body, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(body.trim())), StandardCharsets.UTF_8);
    }
}
