/*
 * Keeps one Context per process, created lazily and shared by all callers.
 */
package ads.redirect;

import android.content.Context;

public final class AppContextSingleton {
    public static volatile AppContextSingleton instance;

    public final Context appContext;
    public AppContextSingleton(Context context){
        appContext = context;
    }



    /**
     * Uses double-checked locking on the volatile field. The context from the first call wins, and
     * later arguments are ignored.
     */
    public static AppContextSingleton getInstance(Context context) {
        if (instance == null) {
            synchronized (AppContextSingleton.class) {
                if (instance == null) {
                    instance = new AppContextSingleton(context);
                }
            }
        }
        return instance;
    }
}
