package com.common.common;

/**
 * The SDK's own start-up registrations in the service locator.
 */
public enum AppInitializer {
    INSTANCE;

    public void init() {
    }
}
