/*
 * Looks up a LogcatProvider from the ServiceLocator on every call and relays to it, with a
 * fallback when none is registered.
 */
package app.facade;

import com.common.route.logcat.LogcatManagerCallback;
import com.common.route.logcat.LogcatProvider;

import router.ServiceLocator;

/**
 * 外观模式
 */
public class LogcatFacade {


    public static boolean getPingResult () {
        LogcatProvider provider = ServiceLocator.getInstance().getProvider(LogcatProvider.class);
        if (provider != null) {
            return provider.getPingResult();
        }
        return false;
    }

    /**
     * A null callback skips everything, even when a provider exists; with no provider, the
     * callback gets onCheckFail at once instead of a check result.
     */
    public static void checkTestMode(LogcatManagerCallback callback) {
        LogcatProvider provider = ServiceLocator.getInstance().getProvider(LogcatProvider.class);
        if (callback != null) {
            if (provider!=null) {
                provider.gameCheckTestMode(callback);
            }else {
                callback.onCheckFail();
            }
        }
    }

}
