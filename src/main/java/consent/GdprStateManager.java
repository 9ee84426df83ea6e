/*
 * Both choices are kept in the private preferences file gdpr_state, each written by its own setter
 * with apply(). needShowDialog stays true until both setters have run at least once.
 */
package consent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the two consent choices of the GDPR pages and gives their state code: 0 while no choice
 * is stored, otherwise 10 for data collection (0 without) plus 2 for personalised ads (3 without),
 * so 2, 3, 12 or 13.
 */
public class GdprStateManager {
    private static final String PREFS_NAME = "gdpr_state";
    private static final String KEY_COLLECT_DATA = "allow_collect_data";
    private static final String KEY_PERSONAL_ADS = "allow_personal_ads";

    private static volatile GdprStateManager instance;

    public static GdprStateManager getInstance() {
        if (instance == null) {
            synchronized (GdprStateManager.class) {
                if (instance == null) {
                    instance = new GdprStateManager();
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setAllowCollectData(Context context, boolean allow) {
        prefs(context).edit().putBoolean(KEY_COLLECT_DATA, allow).apply();
    }

    public void setAllowPersonalAds(Context context, boolean allow) {
        prefs(context).edit().putBoolean(KEY_PERSONAL_ADS, allow).apply();
    }

    public int getStateCode(Context context) {
        SharedPreferences sp = prefs(context);
        // Either key missing gives 0, so a stored collect-data choice alone still counts as
        // undecided.
        if (!sp.contains(KEY_COLLECT_DATA) || !sp.contains(KEY_PERSONAL_ADS)) {
            return 0;
        }
        // Example: collect true and personal false give 10 + 3 = 13, and both false give 0 + 3 =
        // 3, which is non-zero and so never reads as no choice.
        return (sp.getBoolean(KEY_COLLECT_DATA, false) ? 10 : 0) + (sp.getBoolean(KEY_PERSONAL_ADS, false) ? 2 : 3);
    }

    public boolean needShowDialog(Context context) {
        return getStateCode(context) == 0;
    }
}
