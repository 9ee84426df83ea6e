package com.common.common.net;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.common.common.CommonPrefs;
import com.common.common.UserAppHelper;
import com.common.common.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Base URLs of the SDK's services by key ("remotecfg", "event", "pay", ...), from the app's
 * configuration: "host_<key>", and "switch_host_<key>" for a backup line. No built-in addresses.
 */
public class HostProvider {

    private static final String TAG = "COM-HostProvider";
    private static final String HOST_PREFIX = "host_";

    private static volatile HostProvider instance;

    private HostProvider() {
    }

    public static HostProvider getInstance() {
        if (instance == null) {
            synchronized (HostProvider.class) {
                if (instance == null) {
                    instance = new HostProvider();
                }
            }
        }
        return instance;
    }

    public String getHost(String key) {
        return CommonPrefs.getString(HOST_PREFIX + key, "");
    }

    public String getBaseUrl(String key) {
        return getHost(key);
    }

    public String getSwitchHost(String key) {
        // Falls back to the main host when no backup is set. If both are missing, the result is
        // "".
        String host = CommonPrefs.getString("switch_" + HOST_PREFIX + key, "");
        return TextUtils.isEmpty(host) ? getHost(key) : host;
    }

    public String getApiHost() {
        return getHost("api");
    }

    /**
     * The key whose base URL the url starts with (the longest such base URL), null if none.
     */
    public String getHostName(String url) {
        String name = null;
        int matched = 0;
        // Example: if one base is "X" and another is "X/pay/", a url starting with "X/pay/" maps
        // to the second, because its match is longer.
        for (Map.Entry<String, String> host : readHosts().entrySet()) {
            String base = host.getValue();
            // The comparison is a strict >, so of two equal-length matches the first one seen
            // wins, in the HashMap's unspecified order. A null url always gives null.
            if (url != null && base.length() > matched && url.startsWith(base)) {
                name = host.getKey();
                matched = base.length();
            }
        }
        return name;
    }

    /**
     * Re-reads the host table from the configuration and logs it.
     */
    public void refreshHosts() {
        // Nothing is cached; readHosts builds the table fresh on every call.
        LogUtils.log(TAG, "hosts: " + readHosts());
    }

    private Map<String, String> readHosts() {
        Map<String, String> hosts = new HashMap<>();
        Context context = UserAppHelper.getAppContext();
        Bundle metaData = context == null ? null : context.getApplicationInfo().metaData;
        if (metaData != null) {
            for (String key : metaData.keySet()) {
                // Only keys starting with host_ are read. switch_host_ keys don't start with it,
                // so backups never enter the table.
                String name = key.startsWith(HOST_PREFIX) ? key.substring(HOST_PREFIX.length()) : null;
                // Entries with an empty value are left out, so they never match a url.
                if (name != null && !TextUtils.isEmpty(getHost(name))) {
                    hosts.put(name, getHost(name));
                }
            }
        }
        return hosts;
    }
}
