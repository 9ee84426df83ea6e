package com.common.common.statistic;

import android.os.Bundle;

import com.common.common.utils.LogUtils;

import bundleevents.BundleAnalytics;

/**
 * Adapter of the analytics service with standard Bundle events (tutorial_begin, post_score, ...).
 */
public class BundleEventReporter {

    public static void logEvent(String name, Bundle params) {
        LogUtils.log("COM-BundleEventReporter", "logEvent: " + name + ", " + params);
        // new Bundle(params) copies only the top-level mapping. A null Bundle is passed as null.
        BundleAnalytics.logEvent(name, params == null ? null : new Bundle(params));
    }
}
