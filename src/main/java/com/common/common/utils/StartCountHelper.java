package com.common.common.utils;

import android.content.Context;

/**
 * Counts the app's starts on this device. The first call in a process counts that process's start
 * once; later calls return the same number.
 */
public class StartCountHelper {
    private static final String KEY_START_COUNT = "COM-start-count";
    private static volatile StartCountHelper instance;
    /**
     * -1 means not yet counted in this process.
     */
    private int startCount = -1;

    public static StartCountHelper getInstance() {
        if (instance == null) {
            synchronized (StartCountHelper.class) {
                if (instance == null) {
                    instance = new StartCountHelper();
                }
            }
        }
        return instance;
    }

    /**
     * synchronized so that concurrent first calls count the start only once.
     */
    public synchronized int getStartCount(Context context) {
        if (startCount < 0) {
            // The first start ever gives 1. Each process of the app counts its own start once.
            startCount = PreferenceStore.getInstance().getInt(context, KEY_START_COUNT, 0) + 1;
            PreferenceStore.getInstance().putInt(context, KEY_START_COUNT, startCount);
            LogUtils.info("COM-StartCountHelper", "start count: " + startCount);
        }
        return startCount;
    }
}
