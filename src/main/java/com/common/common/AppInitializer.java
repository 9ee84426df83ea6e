package com.common.common;

import com.common.route.privacy.GDPRProvider;

import app.privacy.GdprManager;
import router.ServiceLocator;

/**
 * The SDK's own start-up registrations in the service locator.
 */
public enum AppInitializer {
    INSTANCE;

    /**
     * Registers GdprManager as the GDPRProvider. Lookups made before this call find no provider.
     */
    public void init() {
        ServiceLocator.getInstance().register(GDPRProvider.class, new GdprManager());
    }
}
