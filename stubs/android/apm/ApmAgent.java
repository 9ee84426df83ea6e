// Stand-in for the outside APM / crash-reporting SDK that ApmReporter hands its calls to. It keeps
// every call it receives, in order.
package apm;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ApmAgent {

    private static final List<Object[]> received = new ArrayList<>();

    private ApmAgent() {
    }

    public static synchronized void init(Context context) {
        received.add(new Object[]{"init", context});
    }

    public static synchronized void reportException(Throwable throwable) {
        received.add(new Object[]{"reportException", throwable});
    }

    public static synchronized void reportEvent(String name, Map<String, Object> params) {
        received.add(new Object[]{"reportEvent", name, params});
    }

    /** The calls received, oldest first: {method name, arguments...}. */
    public static synchronized List<Object[]> received() {
        return new ArrayList<>(received);
    }
}
