package com.common.common.statistic;

import android.content.Context;

import com.common.common.utils.LogUtils;

import java.util.Map;

import apm.ApmAgent;

/**
 * Adapter of the APM / crash-reporting service: starts it and hands it caught errors and named
 * app events.
 */
public class ApmReporter {

    private static final String TAG = "COM-ApmReporter";

    public static void init(Context context) {
        LogUtils.log(TAG, "init");
        ApmAgent.init(context);
    }

    /**
     * Logs the throwable and passes it on. CommonConfig.reportError feeds this RuntimeExceptions
     * built from text.
     */
    public static void report(Throwable throwable) {
        LogUtils.log(TAG, "report: " + throwable);
        ApmAgent.reportException(throwable);
    }

    public static void report(String name, Map<String, Object> params) {
        LogUtils.log(TAG, "report: " + name + ", " + params);
        ApmAgent.reportEvent(name, params);
    }
}
