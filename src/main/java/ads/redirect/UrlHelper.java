/*
 * Holds the URL helpers for click resolution: building a Uri from possibly malformed text,
 * deciding whether a URL points to a store page or an APK, and resolving a redirect target from a
 * Location header or an HTML page. One lazily created instance is shared through getInstance, and
 * the regular expressions are compiled once in the static block. RedirectFetcher calls parseUri,
 * resolveRedirect and isMarketOrApk on every hop.
 */
package ads.redirect;

import android.net.Uri;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UrlHelper {

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    public static volatile UrlHelper instance;
    /**
     * Matches brace-delimited placeholders such as {id}; only the parseUri fallback uses it.
     */
    public static final Pattern placeholderPattern;
    public static final Pattern locationPattern;
    public static final Pattern marketLocationPattern;
    public static final Pattern metaRefreshPattern;
    public static final Pattern metaRefreshMarketPattern;

    /**
     * Returns a builder for url. The fallback runs only when Uri.parse throws.
     */
    public Uri.Builder parseUri(String url) {
        try {
            return Uri.parse(url).buildUpon();
        } catch (Exception ignored) {
            // Fall back to rebuilding the query parameter by parameter
            int queryStart = url.indexOf("?");
            // The query must start after index 0; with no ? or a ? at the very start, the URL is
            // simply parsed again as it is.
            if (queryStart > 0) {
                String[] pairs = url.substring(queryStart + 1).split("&");
                if (pairs.length != 0) {
                    Uri.Builder builder = Uri.parse(url.substring(0, queryStart)).buildUpon();
                    for (String pair : pairs) {
                        int separatorIndex = pair.indexOf("=");
                        // Pairs without = or with an empty name, such as k or =v, are dropped.
                        if (separatorIndex > 0) {
                            String name = pair.substring(0, separatorIndex);
                            String value = pair.substring(separatorIndex + 1);
                            try {
                                // Values are decoded here because appendQueryParameter encodes
                                // them again, so k=a%20b ends up encoded only once; a value that
                                // fails to decode is kept as it was.
                                value = URLDecoder.decode(value, "UTF-8");
                            } catch (Exception e) {
                                NetAdManager.getInstance().getClass();
                            }
                            builder.appendQueryParameter(name, value);
                        }
                    }
                    // Placeholders are removed from the rebuilt URL string before it is parsed
                    // again.
                    url = placeholderPattern.matcher(builder.toString()).replaceAll("");
                }
            }
            return Uri.parse(url).buildUpon();
        }
    }

    public final boolean isMarketOrApk(String url) {
        if (url != null && url.trim().length() != 0) {
            if (url.startsWith("http://market.android.com") || url.startsWith("https://market.android.com") || url.startsWith("https://play.google.com") || url.startsWith("http://play.google.com") || url.startsWith("market://") || url.contains("play.google.com") || isApkFile(url)) {
                return true;
            }
        }
        return false;

    }

    private boolean isApkFile(String url) {
        try {
            return new URL(url).getPath().endsWith(".apk");
        } catch (MalformedURLException e) {
            NetAdManager.getInstance().getClass();
            return false;
        }
    }

    /**
     * For 3xx responses the Location is used. For 200 location holds the page, and the result
     * comes from the first pattern that matches in it. Any other code returns location unchanged.
     */
    public final String resolveRedirect(int responseCode, String location, String currentUrl) {
        String redirectedUrl = location;

        if (responseCode >= 300 && responseCode < 400) {
            if (TextUtils.isEmpty(location)) {
                // An empty Location on a 3xx becomes an empty string, not null.
                redirectedUrl = "";
            } else if (!location.startsWith("http")) {
                try {
                    // A relative location is resolved against the URL that answered with it.
                    redirectedUrl = new URL(new URL(currentUrl), location).toString();
                } catch (MalformedURLException ignored) {
                    // keep the location as it is
                }
            }
        } else if (responseCode == HttpURLConnection.HTTP_OK && location != null) {
            // Try extracting from location or meta refresh
            Pattern[] patterns = new Pattern[]{
                    locationPattern,
                    marketLocationPattern,
                    metaRefreshPattern,
                    metaRefreshMarketPattern
            };
            // Patterns are tried in order and the first non-empty group wins, so an http URL after
            // location beats a market one; if none match, the whole page text is returned.
            for (Pattern pattern : patterns) {
                String url = findFirstGroup(location, pattern);
                if (!TextUtils.isEmpty(url)) {
                    redirectedUrl = url;
                    break;
                }
            }
        }

        int marketIndex = redirectedUrl == null ? -1 : redirectedUrl.indexOf("market://");
        if (marketIndex > -1 && marketIndex < 3) {
            return redirectedUrl.substring(redirectedUrl.indexOf("market://"));
        }
        return redirectedUrl;
    }

    private String findFirstGroup(String content, Pattern pattern) {
        Matcher matcher = pattern.matcher(content);
        if (matcher.find()) {
            // Returns capture group 1 of the first match; every pattern passed here defines that
            // group.
            return matcher.group(1);
        } else {
            return null;
        }
    }

    public static UrlHelper getInstance() {
        if (instance == null) {
            synchronized (UrlHelper.class) {
                if (instance == null) {
                    instance = new UrlHelper();
                }
            }
        }
        return instance;
    }

    static {
        placeholderPattern = Pattern.compile("\\{[^\\}]+\\}");
        locationPattern = Pattern.compile("location.+[^'\"]?(http[^'\"\\s]+)", Pattern.CASE_INSENSITIVE);
        marketLocationPattern = Pattern.compile("location.+[^'\"]?(market[^'\"\\s]+)", Pattern.CASE_INSENSITIVE);
        // The refresh variants need http-equiv=refresh, with optional quotes around refresh, and
        // then capture the last http or market run on that line.
        metaRefreshPattern = Pattern.compile("http-equiv=['|\"]?refresh['|\"]?.+(http[^'\"\\s]+)", Pattern.CASE_INSENSITIVE);
        metaRefreshMarketPattern = Pattern.compile("http-equiv=['|\"]?refresh['|\"]?.+(market[^'\"\\s]+)", Pattern.CASE_INSENSITIVE);
    }
}
