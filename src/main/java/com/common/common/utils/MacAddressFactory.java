/*
 * Looks up the Wi-Fi MAC in two independent stages. Each stage catches and logs its own
 * exceptions, so a failing interface scan still falls through to the Wi-Fi service.
 */
package com.common.common.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

public class MacAddressFactory {
    // What WifiInfo reports since Android 6 instead of the real address.
    private static final String HIDDEN_MAC = "02:00:00:00:00:00";

    /**
     * The WLAN MAC address as "aa:bb:cc:dd:ee:ff": from the wlan0 interface, else from the Wi-Fi
     * service. Null when neither gives a real address.
     */
    public static String getLocalMacAddress(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only wlan0 is read, in any letter case; every other interface is skipped.
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] bytes = nif.getHardwareAddress();
                // A null or empty hardware address does not end the search. The loop continues,
                // and if no wlan0 yields bytes, the Wi-Fi service is asked.
                if (bytes != null && bytes.length > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : bytes) {
                        if (sb.length() > 0) {
                            sb.append(':');
                        }
                        // A negative byte prints as its unsigned value, e.g. (byte) 0xA3 gives
                        // "a3". Locale.ENGLISH keeps the digits ASCII.
                        sb.append(String.format(Locale.ENGLISH, "%02x", b));
                    }
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            LogUtils.warn("COM-MacAddressFactory", "wlan0 lookup failed: " + e.getMessage());
        }
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            // The placeholder address counts as no address.
            if (mac != null && !HIDDEN_MAC.equals(mac)) {
                // Lowercased so both stages return the same format as the wlan0 branch.
                return mac.toLowerCase(Locale.ENGLISH);
            }
        } catch (Exception e) {
            LogUtils.warn("COM-MacAddressFactory", "wifi lookup failed: " + e.getMessage());
        }
        // Null, not "", so callers must check for it.
        return null;
    }
}
