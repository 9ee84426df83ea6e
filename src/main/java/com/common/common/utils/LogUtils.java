/*
 * Every output method checks one static enabled flag. init sets it from the app's debuggable flag
 * and setEnabled overrides it; whichever runs last wins. Before either call the flag is false, so
 * nothing is written. log, logMessage, debug and d all go to Log.d, with TAG when no tag is given;
 * info, warn and error go to Log.i, Log.w and Log.e.
 */
package com.common.common.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * The SDK's log: Android Log with "COM-" tags, on when the app is debuggable.
 */
public class LogUtils {

    private static final String TAG = "COM-SDK";

    private static boolean enabled = false;

    private LogUtils() {
    }

    public static void init(Application application) {
        // If setEnabled ran before init, this call replaces the app's choice with the debuggable
        // flag.
        enabled = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The app's own switch (UserAppHelper.setDebugLog), over the debuggable flag.
     */
    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isDebug() {
        // Reports the same switch as isEnabled, not the debuggable flag itself.
        return enabled;
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void logMessage(String msg) {
        log(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        log(tag, msg);
    }

    public static void debug(String msg) {
        log(TAG, msg);
    }

    public static void d(String tag, String msg) {
        log(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }
}
