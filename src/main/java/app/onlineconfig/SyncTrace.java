/*
 * Times named steps by storing a monotonic start time on begin and logging the elapsed
 * milliseconds on end.
 */
package app.onlineconfig;

import android.os.SystemClock;

import com.common.common.utils.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Times start-up steps: begin and end of a point, logged with the time it took.
 */
final class SyncTrace {

    static final class Point {
        static final String ONLINE_CONFIG = "online_config";
        private static final Map<String, Long> STARTS = new ConcurrentHashMap<>();

        static void begin(String point) {
            // A second begin before end overwrites the earlier start time.
            STARTS.put(point, SystemClock.elapsedRealtime());
        }

        static void end(String point) {
            // remove pairs each begin with one end, so an end with no begin, or a repeated end,
            // logs nothing.
            Long start = STARTS.remove(point);
            if (start != null) {
                LogUtils.log("COM-SyncTrace", point + " took " + (SystemClock.elapsedRealtime() - start) + " ms");
            }
        }
    }
}
