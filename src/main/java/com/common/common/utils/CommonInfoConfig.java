package com.common.common.utils;

import com.common.common.ConfigHelper;

public class CommonInfoConfig {

    /**
     * Defaults to false when the config key is absent.
     */
    public static boolean isCommonInfoPageEnabled() {
        return ConfigHelper.getBoolean("useAppCommonInfoPage", false);
    }
}
