package vastmodel;

/**
 * The &lt;VideoClicks&gt; of a linear creative.
 */
public class VastVideoClicks {
    /**
     * Trimmed text of the ClickThrough element.
     */
    private final String clickThrough;

    public VastVideoClicks(String clickThrough) {
        this.clickThrough = clickThrough;
    }

    public String getClickThrough() {
        return clickThrough;
    }
}
