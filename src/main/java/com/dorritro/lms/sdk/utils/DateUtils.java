/*
 * Formats the device's current UTC offset as sign, hours and minutes.
 */
package com.dorritro.lms.sdk.utils;

import java.util.TimeZone;

public class DateUtils {
    /**
     * 当前时区偏移, 如 "+08:00"
     */
    public static String getCurrentTimeZone() {
        // The offset at this instant includes daylight saving; e.g. -210 minutes gives "-03:30".
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        return String.format("%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }
}
