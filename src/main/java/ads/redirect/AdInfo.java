package ads.redirect;

/**
 * A click to resolve: its URL and the user agent to fetch it with.
 */
public final class AdInfo {
    public final String url;
    public final String userAgent;

    /**
     * Both values are stored as given; null is not rejected here.
     */
    public AdInfo(String url, String userAgent) {
        this.url = url;
        this.userAgent = userAgent;
    }
}
