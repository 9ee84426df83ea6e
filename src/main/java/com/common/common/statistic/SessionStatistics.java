/*
 * Each method writes its arguments to the log under one tag and then forwards them to the matching
 * SessionAnalytics call. Nothing is kept between calls.
 */
package com.common.common.statistic;

import android.app.Application;
import android.content.Context;

import com.common.common.utils.LogUtils;

import java.util.HashMap;

import sessionanalytics.SessionAnalytics;

/**
 * Adapter of statistics "platform 3", the session-analytics service: hands events, day starts,
 * usage time and usage level to it.
 */
public class SessionStatistics {

    private static final String TAG = "COM-SessionStatistics";

    public static void init(Application application, boolean delayReport) {
        LogUtils.log(TAG, "init, delayReport: " + delayReport);
        SessionAnalytics.init(application, delayReport);
    }

    public static void logEvent(String name, HashMap<String, Object> params) {
        LogUtils.log(TAG, "logEvent: " + name + ", " + params);
        // The service gets its own copy of the map, so later changes the caller makes to params do
        // not reach what was handed over. A null map is passed on as null.
        SessionAnalytics.logEvent(name, params == null ? null : new HashMap<>(params));
    }

    public static void reportRetention(Context context) {
        LogUtils.log(TAG, "reportRetention");
        SessionAnalytics.reportDayStart(context);
    }

    public static void reportAppUsageTime(Long time, int flag) {
        LogUtils.log(TAG, "reportAppUsageTime: " + time + ", flag: " + flag);
        // time is a boxed Long and is passed on as it is, including null.
        SessionAnalytics.reportUsageTime(time, flag);
    }

    public static void reportAppLevel(int level) {
        LogUtils.log(TAG, "reportAppLevel: " + level);
        SessionAnalytics.reportLevel(level);
    }
}
