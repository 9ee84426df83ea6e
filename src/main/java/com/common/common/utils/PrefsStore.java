package com.common.common.utils;

import android.content.Context;

import com.common.common.UserAppHelper;

/**
 * Stores timestamps in the app's preferences and tells how long ago they were stored.
 */
public class PrefsStore {
    /**
     * MIN_VALUE marks an absent key, so a stored 0 still counts as a time.
     */
    private static final long NOT_STORED = Long.MIN_VALUE;
    private static volatile PrefsStore instance;

    public static PrefsStore getInstance() {
        if (instance == null) {
            synchronized (PrefsStore.class) {
                if (instance == null) {
                    instance = new PrefsStore();
                }
            }
        }
        return instance;
    }

    /**
     * Milliseconds from the time stored under key until now, or null when nothing was stored.
     */
    public Long getElapsed(String key) {
        Context context = UserAppHelper.getAppContext();
        long stored = PreferenceStore.getInstance().getLong(context, key, NOT_STORED);
        if (stored == NOT_STORED) {
            return null;
        }
        // This is negative when the stored time lies in the future, e.g. after the clock was set
        // back.
        return System.currentTimeMillis() - stored;
    }

    /**
     * ms is epoch milliseconds, the same base as System.currentTimeMillis used by getElapsed.
     */
    public void putTime(String key, long ms) {
        PreferenceStore.getInstance().putLong(UserAppHelper.getAppContext(), key, ms);
    }
}
