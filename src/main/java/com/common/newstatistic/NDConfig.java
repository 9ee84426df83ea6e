package com.common.newstatistic;

import android.content.Context;

/**
 * Switches of the NDS engine. While enabled (the default) the engine sends events with the new
 * API; the app turns it off for apps whose events are not registered on the server.
 */
public class NDConfig {

    private static volatile NDConfig instance;

    /**
     * True until the app turns it off. Volatile because the engine reads it on its own thread.
     */
    private volatile boolean enabled = true;

    private NDConfig() {
    }

    /**
     * The engine's config, or null without a context.
     */
    public static NDConfig getInstance(Context context) {
        // The context is only a gate: it is not kept, and every non-null context gets the same
        // instance.
        if (context == null) {
            return null;
        }
        if (instance == null) {
            synchronized (NDConfig.class) {
                if (instance == null) {
                    instance = new NDConfig();
                }
            }
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    boolean isEnabled() {
        return enabled;
    }
}
