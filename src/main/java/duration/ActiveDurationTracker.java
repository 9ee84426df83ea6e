package duration;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

/**
 * Time the app has spent in the foreground in this process: it follows the started activities
 * (StatisticInitializer registers it) and adds up the stretches with at least one started.
 */
public class ActiveDurationTracker implements Application.ActivityLifecycleCallbacks {

    private static volatile ActiveDurationTracker instance;

    /**
     * Number of started, not yet stopped activities; the app counts as foreground while it is
     * above 0.
     */
    private int startedActivities;
    private long foregroundSince;
    private long activeMs;

    private ActiveDurationTracker() {
    }

    public static ActiveDurationTracker getInstance() {
        if (instance == null) {
            synchronized (ActiveDurationTracker.class) {
                if (instance == null) {
                    instance = new ActiveDurationTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Milliseconds in the foreground so far, the current stretch included, as decimal text.
     */
    public synchronized String getActiveDuration() {
        long total = activeMs;
        if (startedActivities > 0) {
            // elapsedRealtime is monotonic, so changes of the wall clock don't distort the sum.
            // Example: foreground from 1000 to 6000, again since 9000, now 10000: 5000 + 1000 =
            // "6000".
            total += SystemClock.elapsedRealtime() - foregroundSince;
        }
        return String.valueOf(total);
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        // Only the first started activity opens a stretch; switching between activities keeps it
        // running.
        if (startedActivities++ == 0) {
            foregroundSince = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        // A stop without a matching start is ignored, so the count never goes negative.
        if (startedActivities > 0 && --startedActivities == 0) {
            activeMs += SystemClock.elapsedRealtime() - foregroundSince;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
