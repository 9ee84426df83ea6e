package com.common.common.utils;

import com.common.common.CommonPrefs;

/**
 * Privacy mode: while it is on, device identifiers (MAC, Android ID, stable id) are not collected.
 * It is on when the app's configuration sets "isPrivacyMode" to true.
 */
public class ModeController {
    /**
     * null means the configuration has not been read yet.
     */
    private static volatile Boolean enabled;

    public static boolean isEnabled() {
        if (enabled == null) {
            // Two threads may both refresh at the same time, and both store the same value.
            refresh();
        }
        return enabled;
    }

    /**
     * Re-reads the mode from the app's configuration.
     */
    public static void refresh() {
        enabled = CommonPrefs.getBoolean("isPrivacyMode", false);
    }
}
