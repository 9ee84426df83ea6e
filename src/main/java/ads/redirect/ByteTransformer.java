package ads.redirect;

/**
 * The exchange's byte scramble: the byte order reversed, its own inverse.
 */
public final class ByteTransformer {
    public static final ByteTransformer instance = new ByteTransformer();

    /**
     * Returns a new array and leaves the input untouched; {1, 2, 3} becomes {3, 2, 1}, and an
     * empty array stays empty.
     */
    public byte[] transform(byte[] bytes) {
        byte[] out = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            out[i] = bytes[bytes.length - 1 - i];
        }
        return out;
    }
}
