/*
 * Reads the application's manifest meta-data Bundle on every call, with no caching, and converts
 * the raw value to the requested type. All three getters go through get. It yields null when the
 * key is absent, when there is no app context and when there is no meta-data, and each getter
 * turns that null into its default.
 */
package com.common.common;

import android.content.Context;
import android.os.Bundle;

import com.common.common.utils.ParseUtils;

/**
 * The app's configuration: read-only values from the application's manifest meta-data. A key
 * that the app doesn't set gives the default.
 */
public class CommonPrefs {

    private CommonPrefs() {
    }

    private static Object get(String key) {
        Context context = UserAppHelper.getAppContext();
        if (context == null) {
            return null;
        }
        Bundle metaData = context.getApplicationInfo().metaData;
        return metaData == null ? null : metaData.get(key);
    }

    /**
     * String.valueOf lets a numeric or boolean entry be read as text; an integer 5 gives "5".
     */
    public static String getString(String key, String defValue) {
        Object value = get(key);
        return value == null ? defValue : String.valueOf(value);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return ParseUtils.getBoolean(get(key), defValue);
    }

    public static int getInt(String key, int defValue) {
        Object value = get(key);
        // A manifest number arrives as a Number and is narrowed by intValue, so 2.7 gives 2. Any
        // other value goes to ParseUtils.parseInt as text, so "12" gives 12.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return value == null ? defValue : ParseUtils.parseInt(String.valueOf(value), defValue);
    }
}
