package ads.redirect;

/**
 * Receives the end of a click's redirect chain.
 */
public interface ResultCallback {
    /**
     * ResultReporter opens resolvedUrl and ignores url.
     */
    void onSuccess(String url, String resolvedUrl);

    void onFailure(String url, String reason);
}
