/*
 * Logs the prefix followed by the id under the COM-NetAd tag; the append also changes the caller's
 * builder.
 */
package ads.redirect;

import com.common.common.utils.LogUtils;

public final class AdLogger {

    private AdLogger() {
    }

    public static void log(StringBuilder prefix, String id) {
        LogUtils.log("COM-NetAd", prefix.append(id).toString());
    }
}
