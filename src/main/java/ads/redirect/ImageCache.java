package ads.redirect;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps in memory, keyed by the image URL's hash, up to an eighth of the heap.
 */
public final class ImageCache extends LruCache<String, Bitmap> {
    /**
     * The limit and sizeOf are both in KB; a 256 MB heap gives 262144 / 8 = 32768 KB.
     */
    public static final ImageCache instance = new ImageCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));

    private ImageCache(int maxKb) {
        super(maxKb);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // Integer division means a bitmap under 1024 bytes counts as 0.
        return bitmap.getByteCount() / 1024;
    }
}
