/*
 * Receives the end of a click's redirect chain and opens the resolved link with an ACTION_VIEW
 * intent. It reports the outcome to the click's callback through onFinish.
 */
package ads.redirect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a click's resolved link (store, APK or final page) with an intent and tells the click's
 * callback how it ended.
 */
public final class ResultReporter implements ResultCallback {
    public final Context context;
    public final ClickCallback callback;

    public ResultReporter(Context context, ClickCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String url, String resolvedUrl) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(resolvedUrl));
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            // Success is reported only after startActivity returns. If no app handles the URI, the
            // catch reports a failure instead, and String.valueOf turns a null message into
            // "null".
            callback.onFinish(true, resolvedUrl);
        } catch (Exception e) {
            callback.onFinish(false, String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void onFailure(String url, String reason) {
        // The url argument is ignored; only the reason is passed on.
        callback.onFinish(false, reason);
    }
}
