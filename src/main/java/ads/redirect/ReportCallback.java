package ads.redirect;

/**
 * The host of a BrowserWebView (usually its Activity), told how the page is doing.
 */
public interface ReportCallback {
    /** A URL starts loading (again). */
    void onRetry();

    /** The page failed, with the error's description. */
    void send(String error);

    /** A navigation the page asked for; the WebView itself does not follow it. */
    void onResponse(String url);

    /** The page's loading progress changed. */
    void onStart();

    /** The page's real title arrived. */
    void onCancel();

    /** The first page finished loading. */
    void onEnd();
}
