/*
 * Finds the device's IPv4 address by walking the network interfaces in the order the system lists
 * them. The single instance is created lazily with double-checked locking and holds no state.
 */
package com.common.common.utils;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network facts of this device.
 */
public class NetworkInfo {
    private static volatile NetworkInfo instance;

    public static NetworkInfo getInstance() {
        if (instance == null) {
            synchronized (NetworkInfo.class) {
                if (instance == null) {
                    instance = new NetworkInfo();
                }
            }
        }
        return instance;
    }

    /**
     * The first IPv4 address of an active, non-loopback interface, or "" when there is none.
     */
    public String getIpAddress(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure during the scan is logged and gives "", the same as no address.
            LogUtils.warn("COM-NetworkInfo", "getIpAddress failed: " + e.getMessage());
        }
        return "";
    }
}
