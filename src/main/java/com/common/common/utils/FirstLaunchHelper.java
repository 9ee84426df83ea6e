package com.common.common.utils;

import android.content.Context;

/**
 * When the app was first launched on this device: the first-open time that InstallInfo records.
 */
public class FirstLaunchHelper {

    public static long getFirstLaunchTime(Context context) {
        // The first call stores the current time, so this never returns 0.
        return InstallInfo.getInstance().getFirstOpenTime(context);
    }
}
