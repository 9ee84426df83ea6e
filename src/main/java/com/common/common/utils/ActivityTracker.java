/*
 * One instance, built on the first getInstance call, registers itself with the Application and
 * then receives the activity lifecycle callbacks. Created activities are appended to a list and
 * removed when destroyed, so the last entry is the top activity. A counter of started but not yet
 * stopped activities decides foreground. When it goes from 0 to 1, the tracker reports foreground,
 * and when it returns to 0 it reports background, both to StatisticHelper and, if ActHost has a
 * context bridge, to GameCallback.
 */
package com.common.common.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.common.common.act.v2.ActHost;
import com.common.common.statistic.StatisticHelper;

import java.util.ArrayList;
import java.util.List;

import app.bridge.callback.GameCallback;

/**
 * Follows the app's activities through their lifecycle callbacks: the activity list, the top
 * activity and whether the app is in the foreground. Entering the foreground or the background
 * is reported to the statistics, and to the game once it has set its bridge.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static volatile ActivityTracker instance;
    private final Application application;
    private final List<Activity> activities = new ArrayList<>();
    private int started;

    private ActivityTracker(Application application) {
        this.application = application;
        // Because registration happens here, getInstance has to run before the first activity is
        // created. Otherwise earlier activities are missing from the list and from the counter.
        application.registerActivityLifecycleCallbacks(this);
    }

    public static ActivityTracker getInstance(Context context) {
        if (instance == null) {
            synchronized (ActivityTracker.class) {
                if (instance == null) {
                    instance = new ActivityTracker((Application) context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public synchronized Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public synchronized List<Activity> getActivities() {
        return new ArrayList<>(activities);
    }

    public synchronized boolean isAppForeground() {
        return started > 0;
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the counter update and its check are locked. The reports run outside the lock, so
        // the calls into statistics and the game do not hold it. For example, with two activities
        // started the count is 2, and only the first start, from 0 to 1, sends a report.
        synchronized (this) {
            started++;
            if (started != 1) {
                return;
            }
        }
        LogUtils.info("COM-ActivityTracker", "app enters the foreground");
        StatisticHelper.onAppForeground(application);
        if (ActHost.getInstance().getContextBridge() != null) {
            GameCallback.create().onAppForeground();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        synchronized (this) {
            started--;
            // When one activity starts before another stops, as in a switch between activities,
            // the count goes 1, 2, 1 and never reaches 0, so no background report is sent.
            if (started != 0) {
                return;
            }
        }
        LogUtils.info("COM-ActivityTracker", "app enters the background");
        StatisticHelper.onAppBackground(application);
        if (ActHost.getInstance().getContextBridge() != null) {
            GameCallback.create().onAppBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
