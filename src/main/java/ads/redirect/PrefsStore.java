package ads.redirect;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ad SDK's own preferences.
 */
public final class PrefsStore {

    private PrefsStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("net_ad_prefs", Context.MODE_PRIVATE);
    }

    public static void putLong(Context context, String key, long value) {
        // apply writes to disk in the background, and the new value is readable at once.
        prefs(context).edit().putLong(key, value).apply();
    }

    /** The stored value, or def when none is stored. */
    public static Object get(Context context, String key, Object def) {
        // Returns whatever type was stored, so the caller casts; def is used only when the key is
        // absent.
        Object value = prefs(context).getAll().get(key);
        return value != null ? value : def;
    }
}
