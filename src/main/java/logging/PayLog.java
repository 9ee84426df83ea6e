package logging;

import com.common.common.utils.LogUtils;

/**
 * Debug log of the pay module.
 */
public class PayLog {

    /**
     * Writes at LogUtils debug level with the caller's tag.
     */
    public static void debug(String tag, String msg) {
        LogUtils.debug(tag, msg);
    }
}
