package com.common.common.statistic;

import android.content.Context;

import com.common.common.utils.InstallInfo;
import com.common.common.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import attribution.AttributionTracker;

/**
 * Retention and usage-level reports of the attribution service: the day since the first open
 * (0 on the first day) and the app's usage level.
 */
public class StatisticConfig {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    public static void reportRetention(Context context) {
        // Integer division floors the result: 23 hours after the first open gives day 0, and 36
        // hours gives day 1.
        long days = (System.currentTimeMillis() - InstallInfo.getInstance().getFirstOpenTime(context)) / DAY_MS;
        Map<String, Object> values = new HashMap<>();
        // Stored as a long under "day".
        values.put("day", days);
        LogUtils.log("COM-StatisticConfig", "reportRetention day: " + days);
        AttributionTracker.logEvent("retention", values);
    }

    public static void reportAppLevel(int level) {
        Map<String, Object> values = new HashMap<>();
        values.put("level", level);
        LogUtils.log("COM-StatisticConfig", "reportAppLevel: " + level);
        AttributionTracker.logEvent("app_level", values);
    }
}
