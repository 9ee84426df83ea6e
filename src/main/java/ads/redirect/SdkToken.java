package ads.redirect;

/**
 * The landing page's HTML of an offer.
 */
public final class SdkToken {
    public final String html;

    /**
     * The HTML is stored as given; nothing here parses or checks it.
     */
    public SdkToken(String html) {
        this.html = html;
    }
}
