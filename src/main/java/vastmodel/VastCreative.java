package vastmodel;

/**
 * A &lt;Creative&gt; of an ad.
 */
public class VastCreative {
    /**
     * Always present, so callers never get null content.
     */
    private final VastCreativeContent content = new VastCreativeContent();

    public VastCreativeContent getContent() {
        return content;
    }
}
