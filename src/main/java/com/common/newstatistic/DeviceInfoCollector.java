/*
 * Gathers device facts into a fresh map for statistics payloads and reports the active network
 * type. A lazily created singleton keeps only the application context. getNetworkType and the
 * private carrier lookup both fetch system services from it on every call, so no value is cached
 * between calls.
 */
package com.common.newstatistic;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Device facts for the NDS payloads: maker, brand, OS version, carrier, model and network type.
 */
public class DeviceInfoCollector {

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a half-built instance.
     */
    private static volatile DeviceInfoCollector instance;

    private final Context context;

    private DeviceInfoCollector(Context context) {
        // The application context is kept so the singleton never holds on to an Activity.
        this.context = context.getApplicationContext();
    }

    public static DeviceInfoCollector getInstance(Context context) {
        // Only the context of the first call is used; contexts passed to later calls are ignored.
        if (instance == null) {
            synchronized (DeviceInfoCollector.class) {
                if (instance == null) {
                    instance = new DeviceInfoCollector(context);
                }
            }
        }
        return instance;
    }

    public Map<String, Object> getDeviceInfo() {
        // A new map is built on each call; the network type is not part of it.
        Map<String, Object> info = new HashMap<>();
        info.put("_mfr", Build.MANUFACTURER);
        info.put("_brand", Build.BRAND);
        info.put("_os_ver", Build.VERSION.RELEASE);
        info.put("_carrier", getCarrier());
        info.put("_dev_model", Build.MODEL);
        return info;
    }

    /**
     * "WIFI", "MOBILE" (or another connection type's name) for the active network, "NONE" without
     * one.
     */
    public String getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing service, no active network and a network that is not connected all give
        // "NONE".
        if (network == null || !network.isConnected()) {
            return "NONE";
        }
        // Locale.ROOT makes the upper-casing independent of the device language.
        return network.getTypeName().toUpperCase(Locale.ROOT);
    }

    private String getCarrier() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrier = telephony == null ? null : telephony.getNetworkOperatorName();
        // A null or empty operator name becomes "UNKNOWN", so _carrier is never empty.
        return carrier == null || carrier.isEmpty() ? "UNKNOWN" : carrier;
    }
}
