/*
 * Reads the install channel, its flags, group, country and ad id from CommonPrefs, with "" or 0
 * when a key is absent, and keeps the channel seen at the first init in PreferenceStore. Because
 * of that, getOriginalChannel keeps returning the first-start channel after the configured channel
 * changes. Until init has run once on this install, getOriginalChannel falls back to the current
 * channel. The single instance is created lazily with double-checked locking on a volatile field
 * and holds no state of its own.
 */
package com.common.common.utils;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.common.common.CommonPrefs;
import com.common.common.UserAppHelper;

/**
 * The install channel and its flags, from the app's configuration. The channel seen at the first
 * start is kept as the original channel.
 */
public class ChannelInfo {

    private static final String ORIGINAL_CHANNEL_KEY = "COM_ORIGINAL_CHANNEL";

    private static volatile ChannelInfo instance;

    private ChannelInfo() {
    }

    public static ChannelInfo getInstance() {
        if (instance == null) {
            synchronized (ChannelInfo.class) {
                if (instance == null) {
                    instance = new ChannelInfo();
                }
            }
        }
        return instance;
    }

    public void init(Application application) {
        PreferenceStore store = PreferenceStore.getInstance();
        // A null default marks "never stored". A stored "" still counts as stored, so an empty
        // channel at the first start stays the original channel for good.
        if (store.getString(application, ORIGINAL_CHANNEL_KEY, null) == null) {
            store.putString(application, ORIGINAL_CHANNEL_KEY, getChannel());
        }
        LogUtils.log("COM-ChannelInfo", "channel " + getChannel() + ", original " + getOriginalChannel());
    }

    public String getChannel() {
        return CommonPrefs.getString("CHANNEL", "");
    }

    public String getOriginalChannel() {
        // A null context makes PreferenceStore use the app context, so this works without one. The
        // current channel is the default before init has stored anything.
        return PreferenceStore.getInstance().getString(null, ORIGINAL_CHANNEL_KEY, getChannel());
    }

    public String getChannelFlag() {
        return CommonPrefs.getString("CHANNEL_FLAG", "");
    }

    public String getChannel2Flag() {
        return CommonPrefs.getString("CHANNEL2_FLAG", "");
    }

    public String getChannelCountry() {
        return CommonPrefs.getString("CHANNEL_COUNTRY", "");
    }

    public String getChannelAzb() {
        return CommonPrefs.getString("CHANNEL_AZB", "");
    }

    public String getChannelAb() {
        return CommonPrefs.getString("CHANNEL_AB", "");
    }

    public String getChannelGroup() {
        return CommonPrefs.getString("CHANNEL_GROUP", "");
    }

    public int getAdId() {
        return CommonPrefs.getInt("AD_ID", 0);
    }

    /**
     * MCC+MNC of the SIM, empty without one.
     */
    public String getSimOperator() {
        // Uses UserAppHelper's app context rather than a passed one, so that context must already
        // be set.
        TelephonyManager telephony = (TelephonyManager) UserAppHelper.getAppContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telephony == null ? "" : telephony.getSimOperator();
    }
}
