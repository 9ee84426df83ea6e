// Stand-in for the outside session-analytics SDK ("platform 3") that SessionStatistics hands its
// calls to. It keeps every call it receives, in order.
package sessionanalytics;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class SessionAnalytics {

    private static final List<Object[]> received = new ArrayList<>();

    private SessionAnalytics() {
    }

    public static synchronized void init(Application application, boolean delayReport) {
        received.add(new Object[]{"init", application, delayReport});
    }

    public static synchronized void logEvent(String name, Map<String, Object> params) {
        received.add(new Object[]{"logEvent", name, params});
    }

    public static synchronized void reportDayStart(Context context) {
        received.add(new Object[]{"reportDayStart", context});
    }

    public static synchronized void reportUsageTime(Long time, int flag) {
        received.add(new Object[]{"reportUsageTime", time, flag});
    }

    public static synchronized void reportLevel(int level) {
        received.add(new Object[]{"reportLevel", level});
    }

    /** The calls received, oldest first: {method name, arguments...}. */
    public static synchronized List<Object[]> received() {
        return new ArrayList<>(received);
    }
}
