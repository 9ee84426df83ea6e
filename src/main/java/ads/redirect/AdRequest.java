package ads.redirect;

import android.content.Context;

/**
 * One ad request: the app context it runs with, the user agent it sends and whether it runs on a
 * worker.
 */
public final class AdRequest {
    public final Context context;
    public final String userAgent;
    public final boolean async;

    /**
     * All fields are final; a different setting needs a new AdRequest.
     */
    public AdRequest(Context context, String userAgent, boolean async) {
        this.context = context;
        this.userAgent = userAgent;
        this.async = async;
    }
}
