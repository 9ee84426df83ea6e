/*
 * Static pass-throughs that give callers one entry point. Remote parameters come from
 * RemoteConfig, manifest settings from CommonPrefs, device and install facts from utility classes,
 * and events and errors go to the statistics and APM adapters. No method keeps state; each call
 * reads its source afresh.
 */
package com.common.common;

import android.content.Context;

import com.common.common.statistic.ApmReporter;
import com.common.common.statistic.StatisticHelper;
import com.common.common.utils.CommonUtils;
import com.common.common.utils.FirstLaunchHelper;
import com.common.common.utils.InstallInfo;

import app.onlineconfig.RemoteConfig;

/**
 * Static access to the SDK's configuration: the remote config's cached parameters, the app's own
 * settings (CommonPrefs), install facts, and shortcuts into the statistics.
 */
public class CommonConfig {

    public static String getOnlineConfigParams(String key) {
        return RemoteConfig.getValue(key);
    }

    /**
     * The context is not read, so both overloads give the same value for a key.
     */
    public static String getOnlineConfigParams(Context context, String key) {
        return getOnlineConfigParams(key);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return CommonPrefs.getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return CommonPrefs.getInt(key, defValue);
    }

    public static String getOAID() {
        return CommonUtils.getOaid();
    }

    public static String getInstallVersion(Context context) {
        return InstallInfo.getInstance().getInstallVersion(context);
    }

    /**
     * Gives an empty string, never null, when the manifest has no such entry.
     */
    public static String getAdzConfigAppId() {
        return CommonPrefs.getString("adzConfigAppId", "");
    }

    /**
     * Days since the first launch; 0 on the first day.
     */
    public static int getLauncherDays(Context context) {
        // Counts whole 24-hour periods, not calendar days. A first launch 36 hours ago gives
        // 129,600,000 / 86,400,000 = 1 after integer division.
        long first = FirstLaunchHelper.getFirstLaunchTime(context);
        return (int) ((System.currentTimeMillis() - first) / (24L * 60 * 60 * 1000));
    }

    public static int getAppDebugStatic() {
        return UserAppHelper.getDebugLevel(1);
    }

    public static void onEvent(String eventId, String label) {
        StatisticHelper.logAppEvent(UserAppHelper.getAppContext(), eventId, label);
    }

    public static void onNewEvent(String name) {
        StatisticHelper.logEventNoParams(name);
    }

    /**
     * The text is wrapped in a RuntimeException so the APM service receives it as an exception.
     * The context argument is not used.
     */
    public static void reportError(Context context, String errorInfo) {
        ApmReporter.report(new RuntimeException(errorInfo));
    }
}
