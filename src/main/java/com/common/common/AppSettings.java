package com.common.common;

/**
 * App-wide settings that the app sets at start.
 */
public class AppSettings {

    /**
     * Null until the app type is set at start. UserApp.getAppType handles that case.
     */
    public static AppType appType;

    public static boolean featureEnabled;

    private AppSettings() {
    }
}
