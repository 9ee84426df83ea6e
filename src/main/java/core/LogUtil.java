/*
 * Forwards tag and message unchanged to the common LogUtils.log.
 */
package core;

import com.common.common.utils.LogUtils;

public class LogUtil {

    public static void log(String tag, String msg) {
        LogUtils.log(tag, msg);
    }
}
