package com.common.route.logcat;

/**
 * Route contract of the logcat / test-mode module (LogcatFacade).
 */
public interface LogcatProvider {

    boolean getPingResult();

    void gameCheckTestMode(LogcatManagerCallback callback);
}
