package com.common.common.utils;

import android.content.Context;

import com.common.common.CommonPrefs;
import com.common.common.UserAppHelper;

import java.util.Calendar;

/**
 * The user's age in the app, counted from the first launch (FirstLaunchHelper): in calendar days
 * and in whole 24-hour periods, both starting at 1 on the first day.
 */
public class UserDayHelper {
    /**
     * 86,400,000 ms.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static volatile UserDayHelper instance;

    public static UserDayHelper getInstance() {
        if (instance == null) {
            synchronized (UserDayHelper.class) {
                if (instance == null) {
                    instance = new UserDayHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The user-day fields are reported while launcherDays is within the number of days set by the
     * app's configuration "userDayReportDays"; 0 or less (the default) means every day.
     */
    public boolean shouldReport(int launcherDays) {
        int maxDays = CommonPrefs.getInt("userDayReportDays", 0);
        // e.g. with 7, days 1 to 7 report and day 8 does not.
        return maxDays <= 0 || launcherDays <= maxDays;
    }

    /**
     * Calendar day of use in the device's time zone, 1 on the day of the first launch. Without an
     * app context, launcherDays is returned.
     */
    public int getUserDay(int launcherDays) {
        Context context = UserAppHelper.getAppContext();
        if (context == null) {
            return launcherDays;
        }
        // Both times are taken at midnight in the current default time zone, so a change of zone
        // can shift the count by one.
        long first = startOfDay(FirstLaunchHelper.getFirstLaunchTime(context));
        long today = startOfDay(System.currentTimeMillis());
        // Rounding absorbs the hour gained or lost across a daylight-saving change.
        return (int) Math.round((today - first) / (double) DAY_MS) + 1;
    }

    /**
     * 24-hour period of use since the first launch, 1 during the first 24 hours. Without an app
     * context, launcherDays is returned.
     */
    public int getUser24h(int launcherDays) {
        Context context = UserAppHelper.getAppContext();
        if (context == null) {
            return launcherDays;
        }
        // A clock set before the first launch gives a negative elapsed time, which is clamped to
        // day 1. 30 hours gives 2.
        long elapsed = System.currentTimeMillis() - FirstLaunchHelper.getFirstLaunchTime(context);
        return (int) (Math.max(elapsed, 0) / DAY_MS) + 1;
    }

    private static long startOfDay(long ms) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ms);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
