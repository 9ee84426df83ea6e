package com.common.common.statistic;

import android.app.Application;
import android.content.Context;

import com.common.common.utils.LogUtils;

import duration.ActiveDurationTracker;
import session.AfIdProvider;

/**
 * Start-up step of the statistics: starts the session clock and lets the active-duration tracker
 * follow the app's activities.
 */
public class StatisticInitializer {

    public void init(Context context) {
        // The returned time is only logged here.
        long sessionStart = AfIdProvider.getLastTime();
        Application application = (Application) context.getApplicationContext();
        // Lifecycle callbacks arrive only for events after this registration. Activities already
        // started are not seen until their next callback.
        application.registerActivityLifecycleCallbacks(ActiveDurationTracker.getInstance());
        LogUtils.log("COM-StatisticInitializer", "session started at " + sessionStart);
    }
}
