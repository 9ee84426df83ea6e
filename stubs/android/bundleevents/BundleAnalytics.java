// Stand-in for the outside analytics SDK with standard Bundle events (tutorial_begin, post_score,
// ...) that BundleEventReporter hands its events to. It keeps every event it receives, in order.
package bundleevents;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class BundleAnalytics {

    private static final List<Object[]> received = new ArrayList<>();

    private BundleAnalytics() {
    }

    public static synchronized void logEvent(String name, Bundle params) {
        received.add(new Object[]{"logEvent", name, params});
    }

    /** The calls received, oldest first: {method name, arguments...}. */
    public static synchronized List<Object[]> received() {
        return new ArrayList<>(received);
    }
}
