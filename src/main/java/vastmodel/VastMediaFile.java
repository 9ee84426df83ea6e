package vastmodel;

/**
 * A &lt;MediaFile&gt; of a linear creative: its URL, MIME type and size.
 */
public class VastMediaFile {
    public final String url;
    public final String type;
    /**
     * 0 when the attribute is absent.
     */
    public final int width;
    public final int height;

    public VastMediaFile(String url, String type, int width, int height) {
        this.url = url;
        this.type = type;
        this.width = width;
        this.height = height;
    }
}
