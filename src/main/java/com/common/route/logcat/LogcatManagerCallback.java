package com.common.route.logcat;

/**
 * Answer of LogcatProvider.gameCheckTestMode.
 */
public interface LogcatManagerCallback {

    void onCheckFail();
}
