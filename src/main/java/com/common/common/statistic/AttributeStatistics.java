package com.common.common.statistic;

import com.common.common.utils.LogUtils;

import java.util.HashMap;

import attribution.AttributionTracker;

/**
 * Adapter of statistics "platform 4", the attribution service: hands attribute events to it.
 */
public class AttributeStatistics {

    public static void logEvent(String name, HashMap<String, Object> params) {
        LogUtils.log("COM-AttributeStatistics", "logEvent: " + name + ", " + params);
        // Hands over a shallow copy, so later changes to the caller's map don't reach the tracker.
        // A null map is passed as null.
        AttributionTracker.logEvent(name, params == null ? null : new HashMap<>(params));
    }
}
