package ads.redirect;

import android.content.Context;

/**
 * Handles an ad click: the click URL is followed on a worker through its redirects, and the link
 * it ends at is opened.
 */
public final class ClickHandler {

    private ClickHandler() {
    }

    /** A null userAgent fetches with the platform's agent. */
    public static void handleClick(Context context, String userAgent, String clickUrl, String deeplinkUrl, ClickCallback callback) {
        // onStart runs on the calling thread before the click is queued on a worker.
        callback.onStart();
        AsyncExecutor.execute(new ClickTracker(new AdInfo(clickUrl, userAgent), new ResultReporter(context, callback)));
    }
}
