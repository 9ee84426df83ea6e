/*
 * Every typed get and put goes through prefs(), which picks the default SharedPreferences of the
 * given context, or of UserAppHelper's app context when the context is null. readString,
 * writeString and clearKey are the no-context forms. Writes use apply(): a following read in the
 * same process already sees the value, while the disk write happens later. All state lives in
 * SharedPreferences; the lazily created singleton holds none.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.common.common.UserAppHelper;

/**
 * The SDK's key-value store over the app's default SharedPreferences. Calls given no Context use
 * the app context.
 */
public class PreferenceStore {

    private static volatile PreferenceStore instance;

    private PreferenceStore() {
    }

    public static PreferenceStore getInstance() {
        if (instance == null) {
            synchronized (PreferenceStore.class) {
                if (instance == null) {
                    instance = new PreferenceStore();
                }
            }
        }
        return instance;
    }

    /**
     * Passing null needs UserAppHelper's app context to be set already.
     */
    private SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(
                context != null ? context : UserAppHelper.getAppContext());
    }

    public String getString(Context context, String key, String defValue) {
        // Like every typed getter here, this throws ClassCastException when the key holds another
        // type, e.g. getLong on a key written by putInt.
        return prefs(context).getString(key, defValue);
    }

    public void putString(Context context, String key, String value) {
        // apply() does not report failure, so a lost disk write goes unnoticed.
        prefs(context).edit().putString(key, value).apply();
    }

    public String readString(String key, String defValue) {
        return getString(null, key, defValue);
    }

    public void writeString(String key, String value) {
        putString(null, key, value);
    }

    public int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Removes one key from the store.
     */
    public void remove(Context context, String key) {
        // Removing a missing key does nothing.
        prefs(context).edit().remove(key).apply();
    }

    public void clearKey(String key) {
        // Works on the default file, unlike clear, which empties a file chosen by name.
        remove(null, key);
    }

    /**
     * Empties the whole SharedPreferences file of the given name.
     */
    public void clear(Context context, String prefName) {
        (context != null ? context : UserAppHelper.getAppContext())
                .getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
