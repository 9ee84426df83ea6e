/*
 * Lazily created singleton that forwards events unchanged to AttributionTracker. init starts the
 * tracker, and onEvent hands each event on.
 */
package com.common.common.statistic;

import com.common.common.utils.LogUtils;

import java.util.HashMap;

import attribution.AttributionTracker;

/**
 * Re-reports the events sent to platform 1 to the attribution service, which init starts.
 */
public class AttributionEventReport {

    private static final String TAG = "COM-AttributionEventReport";
    /**
     * The volatile field and the second null check inside the lock make concurrent first callers
     * share one instance.
     */
    private static volatile AttributionEventReport instance;

    private AttributionEventReport() {
    }

    public static AttributionEventReport getInstance() {
        if (instance == null) {
            synchronized (AttributionEventReport.class) {
                if (instance == null) {
                    instance = new AttributionEventReport();
                }
            }
        }
        return instance;
    }

    public void init() {
        AttributionTracker.start();
        LogUtils.log(TAG, "init");
    }

    public void onEvent(String name, HashMap<String, Object> params) {
        // The params map is copied, so later changes by the caller don't reach the tracker; null
        // stays null.
        AttributionTracker.logEvent(name, params == null ? null : new HashMap<>(params));
    }
}
