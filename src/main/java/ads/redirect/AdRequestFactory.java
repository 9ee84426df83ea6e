/*
 * Gives one shared factory per process that builds AdRequest objects bound to a stored Context.
 */
package ads.redirect;

import android.content.Context;

public final class AdRequestFactory {
    public static volatile AdRequestFactory instance;

    public final Context appContext;

    public AdRequestFactory(Context context) {
        appContext = context;
    }

    /**
     * Uses double-checked locking on the volatile field to create the instance lazily. Only the
     * context from the first call is kept, and contexts passed in later calls are ignored.
     */
    public static AdRequestFactory getInstance(Context context) {
        if (instance == null) {
            synchronized (AdRequestFactory.class) {
                if (instance == null) {
                    instance = new AdRequestFactory(context);
                }
            }
        }
        return instance;
    }

    public final AdRequest createRequest(String userAgent) {
        // Each call returns a new AdRequest built from the stored context, the given user agent
        // and a fixed true flag.
        return new AdRequest(appContext, userAgent, true);
    }

    public interface Listener {
        void onComplete();
    }
}
