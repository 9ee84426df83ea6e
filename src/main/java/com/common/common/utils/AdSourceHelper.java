/*
 * Provides two groups of static getters. Identity values come from CommonPrefs and attribution
 * values from PreferenceStore, each read with an empty string as the default. The singleton only
 * adds instance forms of getAppId and the market channel.
 */
package com.common.common.utils;

import android.content.Context;

import com.common.common.CommonPrefs;
import com.common.common.UserAppHelper;

/**
 * The app's identity (ids and keys from the app's configuration) and its install attribution
 * (values that the attribution and push modules store in the preferences; empty until they do).
 */
public class AdSourceHelper {

    private static volatile AdSourceHelper instance;

    private AdSourceHelper() {
    }

    /**
     * Uses double-checked locking on a volatile field, so every thread sees the same fully built
     * instance.
     */
    public static AdSourceHelper getInstance() {
        if (instance == null) {
            synchronized (AdSourceHelper.class) {
                if (instance == null) {
                    instance = new AdSourceHelper();
                }
            }
        }
        return instance;
    }

    /**
     * An instance shortcut over the static getAppId that supplies the context from UserAppHelper.
     */
    public String getAppId() {
        return getAppId(UserAppHelper.getAppContext());
    }

    /**
     * The market channel is read from the same CommonPrefs store as the identity values, with an
     * empty default.
     */
    public String getMarketChannel() {
        return CommonPrefs.getString("MARKET_CHANNEL", "");
    }

    /*=========================
     * App identity
     ========================*/
    public static String getAppId(Context context) {
        return CommonPrefs.getString("APP_ID", "");
    }

    public static String getAppKey(Context context) {
        return CommonPrefs.getString("APP_KEY", "");
    }

    public static String getAppSign(Context context) {
        return CommonPrefs.getString("APP_SIGN", "");
    }

    public static String getDbtId(Context context) {
        return CommonPrefs.getString("DBT_ID", "");
    }

    public static String getCompanyName() {
        return CommonPrefs.getString("COMPANY_NAME", "");
    }

    /*=========================
     * Stored by other modules
     ========================*/
    private static String stored(Context context, String key) {
        // Every attribution getter goes through this method, so each one reads PreferenceStore
        // with the caller's context and an empty default. Callers should test the result for an
        // empty value rather than for null.
        return PreferenceStore.getInstance().getString(context, key, "");
    }

    public static String getDeviceToken(Context context) {
        return stored(context, "COM_DEVICE_TOKEN");
    }

    public static String getUserId(Context context) {
        return stored(context, "COM_USER_ID");
    }

    public static String getAfId(Context context) {
        return stored(context, "COM_AF_ID");
    }

    public static String getCampaign(Context context) {
        return stored(context, "COM_AF_CAMPAIGN");
    }

    public static String getSiteId(Context context) {
        return stored(context, "COM_AF_SITE_ID");
    }

    public static String getMedia(Context context) {
        return stored(context, "COM_AF_MEDIA");
    }

    public static String getAdSourceName(Context context) {
        return stored(context, "COM_AD_SOURCE_NAME");
    }

    public static String getAdCreativeName(Context context) {
        return stored(context, "COM_AD_CREATIVE_NAME");
    }

    public static String getAdCreativeId(Context context) {
        return stored(context, "COM_AD_CREATIVE_ID");
    }

    public static String getAdsetName(Context context) {
        return stored(context, "COM_ADSET_NAME");
    }

    public static String getAdsetId(Context context) {
        return stored(context, "COM_ADSET_ID");
    }
}
