package ads.redirect;

import android.util.Base64;

import com.common.common.utils.DevicesUtils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The exchange's encodings: AES/ECB/PKCS5Padding with the UTF-8 key, the ByteTransformer scramble
 * and standard Base64. encrypt is the inverse of decodeBase64, transform and aesDecrypt.
 */
public final class CryptoUtil {

    private CryptoUtil() {
    }

    /**
     * Base64.DEFAULT decoding also accepts the NO_WRAP text that encrypt produces.
     */
    public static byte[] decodeBase64(byte[] data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    /**
     * The key must be 16, 24 or 32 bytes or init throws; bad padding or a wrong key make doFinal
     * throw.
     */
    public static byte[] aesDecrypt(byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    /**
     * A 5-byte plaintext pads to one 16-byte block, whose reversed bytes Base64-encode to 24
     * characters with no line breaks.
     */
    public static String encrypt(String plain, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(ByteTransformer.instance.transform(encrypted), Base64.NO_WRAP);
    }


    /** Lowercase hex MD5 of the UTF-8 text. */
    public static String digest(String text) {
        return DevicesUtils.md5Hex(text.getBytes(StandardCharsets.UTF_8));
    }
}
