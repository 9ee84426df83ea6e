package com.common.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

/**
 * The app's current locale (from the context's configuration, else the JVM default) and the
 * region codes that DevicesUtils maps to language tags and country codes.
 */
public class LocaleUtils {
    public static final int REGION_OTHER = 0;
    public static final int REGION_ZH_CN = 1;
    public static final int REGION_ZH_TW = 2;
    public static final int REGION_MX = 7;

    private static volatile LocaleUtils instance;

    public static LocaleUtils getInstance() {
        if (instance == null) {
            synchronized (LocaleUtils.class) {
                if (instance == null) {
                    instance = new LocaleUtils();
                }
            }
        }
        return instance;
    }

    private Locale getLocale(Context context) {
        if (context == null) {
            return Locale.getDefault();
        }
        Configuration config = context.getResources().getConfiguration();
        // From Android N on, the first entry of the locale list is the primary locale. An empty
        // list falls through to the older field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !config.getLocales().isEmpty()) {
            return config.getLocales().get(0);
        }
        return config.locale != null ? config.locale : Locale.getDefault();
    }

    /**
     * E.g. "zh_CN" or "en_US".
     */
    public String getLocaleName(Context context) {
        return getLocale(context).toString();
    }

    /**
     * The ISO 639 language code, e.g. "zh" or "en".
     */
    public String getLanguage(Context context) {
        return getLocale(context).getLanguage();
    }

    /**
     * 1 for Simplified Chinese, 2 for Traditional Chinese (Taiwan, Hong Kong, Macau or the Hant
     * script), 7 for Mexico, 0 for anything else.
     */
    public int getRegionCode(Context context) {
        Locale locale = getLocale(context);
        String country = locale.getCountry();
        // Chinese is tested first, so zh_MX gives 1 and not 7.
        if (Locale.CHINESE.getLanguage().equals(locale.getLanguage())) {
            // zh_Hant_CN gives 2 through its script, and zh_HK gives 2 through its country.
            if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)
                    || "Hant".equals(locale.getScript())) {
                return REGION_ZH_TW;
            }
            return REGION_ZH_CN;
        }
        // Any language with country MX gives 7, e.g. es_MX or en_MX.
        if ("MX".equals(country)) {
            return REGION_MX;
        }
        return REGION_OTHER;
    }
}
