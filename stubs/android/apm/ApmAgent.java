// Stand-in for the outside APM / crash-reporting SDK that ApmReporter hands its calls to. The
// calls go nowhere: nothing in the app reads them back.
package apm;

import android.content.Context;

import java.util.Map;

public final class ApmAgent {

    private ApmAgent() {
    }

    public static void init(Context context) {
    }

    public static void reportException(Throwable throwable) {
    }

    public static void reportEvent(String name, Map<String, Object> params) {
    }
}
