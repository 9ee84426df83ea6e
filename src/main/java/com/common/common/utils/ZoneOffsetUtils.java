package com.common.common.utils;

import java.util.TimeZone;

public class ZoneOffsetUtils {

    /**
     * Offset of the device's time zone from UTC at this moment, in hours (daylight saving
     * included), e.g. 8.0 or -3.5.
     */
    public static float getZoneOffset() {
        // e.g. 19,800,000 ms gives 5.5.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000f;
    }
}
