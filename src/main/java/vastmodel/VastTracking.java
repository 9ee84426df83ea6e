package vastmodel;

/**
 * A &lt;Tracking event="..."&gt;URL&lt;/Tracking&gt; of a linear creative.
 */
public class VastTracking extends VastEvent {
    /**
     * event is null when the element has no event attribute.
     */
    public VastTracking(String event, String url) {
        super(event, url);
    }
}
