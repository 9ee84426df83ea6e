package ads.redirect;

import android.content.Context;
import android.text.TextUtils;

/**
 * Handles an ad click: a deeplink opens at once; a click URL is followed on a worker through its
 * redirects, and the link it ends at is opened.
 */
public final class ClickHandler {

    private ClickHandler() {
    }

    /** A null userAgent fetches with the platform's agent. */
    public static void handleClick(Context context, String userAgent, String clickUrl, String deeplinkUrl, ClickCallback callback) {
        callback.onStart();
        ResultReporter reporter = new ResultReporter(context, callback);
        if (!TextUtils.isEmpty(deeplinkUrl)) {
            reporter.onSuccess(clickUrl, deeplinkUrl);
            return;
        }
        AsyncExecutor.execute(new ClickTracker(new AdInfo(clickUrl, userAgent), reporter));
    }
}
