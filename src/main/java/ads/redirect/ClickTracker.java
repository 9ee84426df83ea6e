/*
 * Resolves an ad's click URL by following its HTTP redirect chain, one RedirectFetcher per hop,
 * and reports either the final URL or a failure to a ResultCallback. execute starts the chain.
 * Each fetcher then calls back into followUrl for the next hop, or into postResult or postFailure.
 * Those two post to the main thread, where reportResult or reportFailure calls the callback if one
 * is set. redirectCount is shared by all hops of one tracker.
 */
package ads.redirect;

import java.util.UUID;

public final class ClickTracker extends SafeRunnable implements RedirectFetcher.Listener {
    public AdInfo adInfo;
    public ResultCallback callback;
    /**
     * Counts hops started by followUrl; execute compares it with 30 only before the first hop, and
     * nothing here resets it.
     */
    public int redirectCount;

    public ClickTracker(AdInfo adInfo, ResultCallback callback) {
        this.adInfo = adInfo;
        this.callback = callback;
        UUID.randomUUID().toString();
    }

    @Override
    public void execute() {
        // A redirect chain is followed for at most 30 hops
        if (redirectCount >= 30) {
            postFailure(adInfo.url, "Maximum number of reached");
        } else {
            followUrl(adInfo.url);
        }
    }

    public void followUrl(String url) {
        redirectCount++;
        NetAdManager.getInstance().getClass();
        RedirectFetcher redirectFetcher = new RedirectFetcher();
        redirectFetcher.url = url;
        redirectFetcher.listener = this;
        redirectFetcher.userAgent = adInfo.userAgent;
        redirectFetcher.fetch();
    }

    /**
     * Called by RedirectFetcher with the ad's original URL and the landing URL; the callback runs
     * later on the main thread.
     */
    public void postResult(final String url, final String resolvedUrl) {
        AsyncExecutor.postToMain(new Runnable() {
            @Override
            public void run() {
                reportResult(url, resolvedUrl);
            }
        });
    }

    private void reportResult(String url, String resolvedUrl) {
        ResultCallback currentCallback = callback;
        if (currentCallback != null) {
            ((ResultReporter) currentCallback).onSuccess(url, resolvedUrl);
            NetAdManager.getInstance().getClass();
        }
    }

    public void postFailure(final String url, final String reason) {
        AsyncExecutor.postToMain(new Runnable() {
            @Override
            public void run() {
                reportFailure(url, reason);
            }
        });
    }

    private void reportFailure(String url, String reason) {
        if (callback != null) {
            NetAdManager.getInstance().getClass();
            callback.onFailure(url, reason);
        }
    }

    @Override
    public void onError(final Throwable t) {
        // A thrown error has no known URL, so the failure is reported with a null url and the
        // throwable's message.
        postFailure(null, t.getMessage());
    }

    @Override
    public void onComplete() {
    }
}
