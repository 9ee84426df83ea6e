package com.sdk.common.utils;

import com.common.common.CommonPrefs;

/**
 * Attribution info of a game distributed inside a game box: the box's channel, which the app's
 * setting "afChannel" names and which the statistics report in box mode instead of the app's own
 * channel.
 */
public class AFInfoUtils {

    private static volatile AFInfoUtils instance;

    private AFInfoUtils() {
    }

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads.
     */
    public static AFInfoUtils getInstance() {
        if (instance == null) {
            synchronized (AFInfoUtils.class) {
                if (instance == null) {
                    instance = new AFInfoUtils();
                }
            }
        }
        return instance;
    }

    public String getAfChannel() {
        // Empty string when the app sets no afChannel.
        return CommonPrefs.getString("afChannel", "");
    }
}
