package com.common.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of network the device is on, for the statistics' "network_status" field.
 */
public class NetworkStatusHelper {

    private static volatile NetworkStatusHelper instance;

    private NetworkStatusHelper() {
    }

    public static NetworkStatusHelper getInstance() {
        if (instance == null) {
            synchronized (NetworkStatusHelper.class) {
                if (instance == null) {
                    instance = new NetworkStatusHelper();
                }
            }
        }
        return instance;
    }

    /**
     * "none" without a connection, else "wifi", "mobile" or the lower-case name of the type.
     */
    public String getNetworkStatus(Context context) {
        NetworkInfo info = NetworkUtils.getActiveNetwork(context);
        // A network that is still connecting counts as "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                // Other types, e.g. ethernet, return the system's type name lower-cased in the
                // default locale.
                return info.getTypeName().toLowerCase();
        }
    }
}
