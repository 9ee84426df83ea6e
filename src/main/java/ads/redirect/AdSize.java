package ads.redirect;

/**
 * A banner's size in pixels.
 */
public final class AdSize {
    public final int width;
    public final int height;

    /**
     * Pixels, not dp: convert layout sizes with DeviceUtils.dpToPx before building one.
     */
    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
