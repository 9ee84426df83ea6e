/*
 * Reports whether the common info page is enabled, reading CommonConfig key "useAppCommonInfoPage"
 * with false as default.
 */
package com.common.common.utils;

import com.common.common.CommonConfig;

public class CommonInfoConfig {

    public static boolean isCommonInfoPageEnabled() {
        return CommonConfig.getBoolean("useAppCommonInfoPage", false);
    }
}
