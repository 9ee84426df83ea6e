package com.common.common.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

/**
 * Small device and app lookups behind UserAppHelper's legacy facade.
 */
public class CommonUtils {
    // What WifiInfo reports when no network is joined or the SSID may not be read.
    private static final String UNKNOWN_SSID = "<unknown ssid>";

    /**
     * The SSID of the joined Wi-Fi network without its quotes, or "" when there is none.
     */
    public static String getWifiName(Context context) {
        try {
            // The application context's WifiManager is used so that no Activity context is held.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            String ssid = info == null ? null : info.getSSID();
            // Both no value and the platform's placeholder give "".
            if (ssid == null || UNKNOWN_SSID.equals(ssid)) {
                return "";
            }
            // An SSID that decodes as UTF-8 comes quoted, e.g. "\"home\"" gives "home". An SSID
            // reported as hex comes without quotes and is kept as it is.
            if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            return ssid;
        } catch (Exception e) {
            LogUtils.warn("COM-CommonUtils", "getWifiName failed: " + e.getMessage());
            return "";
        }
    }

    /**
     * Turns the SDK's log on or off.
     */
    public static void setDebugLog(boolean enabled) {
        LogUtils.setEnabled(enabled);
    }

    /**
     * Whether the app's preferences (the store behind PreferenceStore) hold a value under key.
     */
    public static boolean isPreference(Context context, String key) {
        // This is true for a key of any type, and also for keys written by the app rather than the
        // SDK.
        return PreferenceManager.getDefaultSharedPreferences(context).contains(key);
    }

    /**
     * The device's OAID as stored in the app's preferences under "oaid" by the OAID provider, or
     * "" when none was stored.
     */
    public static String getOaid() {
        // This reads through the app context, so it needs no Context argument.
        return PreferenceStore.getInstance().readString("oaid", "");
    }

    /**
     * The push token stored in the app's preferences under "push_token" by the push service, or ""
     * when none was stored.
     */
    public static String getPushToken(Context context) {
        return PreferenceStore.getInstance().getString(context, "push_token", "");
    }
}
