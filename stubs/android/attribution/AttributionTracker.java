// Stand-in for the outside attribution SDK ("platform 4") that AttributeStatistics,
// AttributionEventReport and StatisticConfig hand their calls to. It keeps every call it receives,
// in order.
package attribution;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AttributionTracker {

    private static final List<Object[]> received = new ArrayList<>();

    private AttributionTracker() {
    }

    public static synchronized void start() {
        received.add(new Object[]{"start"});
    }

    public static synchronized void logEvent(String name, Map<String, Object> values) {
        received.add(new Object[]{"logEvent", name, values});
    }

    /** The calls received, oldest first: {method name, arguments...}. */
    public static synchronized List<Object[]> received() {
        return new ArrayList<>(received);
    }
}
