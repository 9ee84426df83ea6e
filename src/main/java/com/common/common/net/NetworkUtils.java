/*
 * Looks up the active network through the system ConnectivityManager for callers inside and
 * outside the package.
 */
package com.common.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.common.common.UserAppHelper;

/**
 * Connectivity checks.
 */
public class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * A null context falls back to the app context. The result is null when the service or an
     * active network is missing.
     */
    static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) (context != null ? context : UserAppHelper.getAppContext())
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A network that exists but is not connected still counts as unavailable.
        return info != null && info.isConnected();
    }
}
