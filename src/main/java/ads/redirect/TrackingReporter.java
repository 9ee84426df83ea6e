package ads.redirect;

import android.net.Uri;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Hits an offer's tracking URLs (impression, click, error) with GET requests on a worker.
 */
public final class TrackingReporter {
    /** The placeholder that an error URL carries for the error message. */
    public static final String ERROR_PLACEHOLDER = "{error}";
    private static final TrackingReporter INSTANCE = new TrackingReporter();

    private TrackingReporter() {
    }

    public static TrackingReporter getInstance() {
        return INSTANCE;
    }

    public void report(List<String> urls) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            // Each URL is its own worker task, so hits run in parallel and may finish in any
            // order.
            AsyncExecutor.postToWorker(() -> hit(url));
        }
    }

    private void hit(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read may each take up to 10 s.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // getResponseCode sends the GET and waits for the status; without it no request would
            // go out. The body is never read.
            AdLogger.log(BuilderUtils.newBuilder("tracking " + connection.getResponseCode() + ", url = "), url);
        } catch (Exception e) {
            AdLogger.log(BuilderUtils.newBuilder("tracking failed: " + e + ", url = "), url);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Copies of the URLs with the placeholder replaced by the encoded message. */
    public List<String> fillErrorMessage(List<String> urls, String msg) {
        // A null list gives an empty list; URLs without the placeholder are copied unchanged.
        List<String> filled = new ArrayList<>();
        if (urls != null) {
            for (String url : urls) {
                // The message is percent-encoded, so "time out" becomes "time%20out".
                filled.add(url.replace(ERROR_PLACEHOLDER, Uri.encode(msg)));
            }
        }
        return filled;
    }
}
