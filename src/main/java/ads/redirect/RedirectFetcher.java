/*
 * Sends the request for one hop of a click redirect chain, with automatic redirects turned off,
 * and reports to its listener. The listener must be a ClickTracker, because every callback casts
 * to it. A 3xx Location that points to a store or an APK ends the chain with a result. Any other
 * Location starts the next hop through ClickTracker.followUrl, which builds a new fetcher and
 * calls fetch inside this one. A 200 answer ends the chain at the current URL; other codes, a 3xx
 * without a Location, and thrown errors are reported as failures.
 */
package ads.redirect;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public final class RedirectFetcher {
    public String url;
    /**
     * When empty or null it falls back to the http.agent system property, and fetch writes that
     * value back into this field.
     */
    public String userAgent;
    /**
     * Must be a ClickTracker or null; the interface has no methods, and each use casts to
     * ClickTracker.
     */
    public Listener listener;

    public void fetch() {
        HttpURLConnection httpURLConnection = null;
        int responseCode;
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        try {
            // The URL goes through UrlHelper.parseUri first, which can rebuild its query when
            // Uri.parse fails.
            httpURLConnection = (HttpURLConnection) new URL(UrlHelper.getInstance().parseUri(url).toString()).openConnection();
            // Both timeouts are 600000 ms, which is ten minutes.
            httpURLConnection.setConnectTimeout(600000);
            httpURLConnection.setReadTimeout(600000);
            // Redirects are turned off so that each hop's Location can be inspected here and
            // counted by ClickTracker.followUrl.
            httpURLConnection.setInstanceFollowRedirects(false);
            if (TextUtils.isEmpty(userAgent)) {
                userAgent = System.getProperty("http.agent");
            }
            httpURLConnection.setRequestProperty("User-Agent", userAgent);
            httpURLConnection.connect();
            responseCode = httpURLConnection.getResponseCode();
            if (responseCode >= 300 && responseCode < 400) {
                // All headers are scanned for a case-insensitive Location name, and only its first
                // value is used.
                for (Map.Entry<String, List<String>> entry : httpURLConnection.getHeaderFields().entrySet()) {
                    if ("Location".equalsIgnoreCase(entry.getKey())) {
                        List<String> value = entry.getValue();
                        if (value != null && !value.isEmpty()) {
                            String location = entry.getValue().get(0);
                            // A relative Location is resolved against this hop's url.
                            String resolvedUrl = UrlHelper.getInstance().resolveRedirect(responseCode, location, url);
                            if (UrlHelper.getInstance().isMarketOrApk(resolvedUrl)) {
                                Listener resultCallback = listener;
                                if (resultCallback != null) {
                                    ClickTracker clickTracker = (ClickTracker) resultCallback;
                                    // The result pairs the ad's original URL with the store or APK
                                    // URL, not with this hop's URL.
                                    clickTracker.postResult(clickTracker.adInfo.url, resolvedUrl);
                                }
                            } else {
                                Listener redirectCallback = listener;
                                if (redirectCallback != null) {
                                    ((ClickTracker) redirectCallback).followUrl(resolvedUrl);
                                }
                            }
                            httpURLConnection.disconnect();
                            return;
                        }
                    }
                }
                // no usable Location header: reported as an internal error below
            } else if (responseCode == HttpURLConnection.HTTP_OK) {
                Listener successCallback = listener;
                if (successCallback != null) {
                    ClickTracker clickTracker = (ClickTracker) successCallback;
                    // A 200 answer ends the chain at the URL requested for this hop.
                    clickTracker.postResult(clickTracker.adInfo.url, url);
                }
                httpURLConnection.disconnect();
                return;
            } else {
                String resp;
                try {
                    // For error codes getInputStream throws, so the error stream is read instead.
                    inputStream = httpURLConnection.getInputStream();
                } catch (Exception e) {
                    inputStream = httpURLConnection.getErrorStream();
                }
                // an error answer without a body has no error stream
                inputStreamReader = new InputStreamReader(
                        inputStream != null ? inputStream : new ByteArrayInputStream(new byte[0]), "utf-8");
                // The body is read fully in 512-char chunks and put into the failure reason, for
                // example code = 404 , reason = Not Found.
                char[] buffer = new char[512];
                StringBuilder sb = new StringBuilder();
                while (true) {
                    int read = inputStreamReader.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    sb.append(buffer, 0, read);
                }
                resp = sb.toString();
                Listener failureCallback = listener;
                if (failureCallback != null) {
                    ((ClickTracker) failureCallback).postFailure(url, "code = " + responseCode + " , reason = " + resp);
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        NetAdManager.getInstance().getClass();
                    }
                }
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    NetAdManager.getInstance().getClass();
                }
                httpURLConnection.disconnect();
                return;
            }
        } catch (Throwable e) {
            // Any exception lands here, including one thrown from a nested hop; the streams are
            // closed and the method falls through to the Internal error report.
            NetAdManager.getInstance().getClass();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeError) {
                    NetAdManager.getInstance().getClass();
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException closeError) {
                    NetAdManager.getInstance().getClass();
                }
            }
        }
        // Reached after a throwable, or after a 3xx answer with no usable Location.
        if (httpURLConnection != null) {
            httpURLConnection.disconnect();
        }
        Listener failureCallback = listener;
        if (failureCallback != null) {
            ((ClickTracker) failureCallback).postFailure(url, "Internal error");
        }
    }

    public interface Listener {
    }
}
