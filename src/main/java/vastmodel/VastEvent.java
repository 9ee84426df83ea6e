package vastmodel;

/**
 * A named URL of a VAST ad: a tracking event (event name, beacon URL) or a companion resource
 * (resource kind, resource).
 */
public class VastEvent {
    private final String event;
    private final String url;

    public VastEvent(String event, String url) {
        this.event = event;
        this.url = url;
    }

    /**
     * For a companion entry this is the resource's element name, such as StaticResource.
     */
    public String getEvent() {
        return event;
    }

    public String getUrl() {
        return url;
    }
}
