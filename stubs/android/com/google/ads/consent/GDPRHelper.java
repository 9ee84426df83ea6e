// Stand-in for the GDPRHelper of the consent module that ships beside Google's consent SDK: keeps
// the "launcher dialog done" flag, answers the EEA question from ConsentInformation, and reads the
// personalised-ads choice as consent.GdprStateManager stored it.
package com.google.ads.consent;

import android.content.Context;

import consent.GdprStateManager;

public class GDPRHelper {
    private static final String PREFS_NAME = "gdpr_helper";
    private static final String KEY_LAUNCHER_SHOWN = "launcher_act_show";

    private static final GDPRHelper instance = new GDPRHelper();

    public static GDPRHelper getInstance() {
        return instance;
    }

    /**
     * Private data may be used once personalised ads are allowed (state 2 or 12).
     */
    public boolean needInitSDK(Context context) {
        return isAllowShowPersonalAds(context);
    }

    public boolean isAllowShowPersonalAds(Context context) {
        int state = GdprStateManager.getInstance().getStateCode(context);
        return state == 2 || state == 12;
    }

    public boolean isRequestLocationInEeaOrUnknown(Context context) {
        return ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();
    }

    public void saveLauncherActShowFlag(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_LAUNCHER_SHOWN, true).apply();
    }

    /**
     * The consent info is asked for at launch until a launcher dialog was answered.
     */
    public boolean needRequestGDPRInfo(Context context) {
        return !context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_LAUNCHER_SHOWN, false);
    }
}
