package stathelper;

import android.util.Log;

/**
 * Log of the NDS statistics: plain lines only while enabled, warnings always.
 */
public class StatisticLogger {

    /**
     * Volatile so a setEnabled call on one thread is seen by loggers on others.
     */
    private static volatile boolean enabled;

    public static void setEnabled(boolean enabled) {
        StatisticLogger.enabled = enabled;
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void logWarning(String tag, String msg) {
        Log.w(tag, msg);
    }
}
