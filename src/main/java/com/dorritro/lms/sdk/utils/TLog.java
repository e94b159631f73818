/*
 * Gates Android info and error logging behind one static switch that stays off until
 * setEnabled(true).
 */
package com.dorritro.lms.sdk.utils;

import android.util.Log;

/**
 * SDK 日志, LMS.setEnabledLog 开关
 */
public class TLog {
    private static boolean enabled;

    public static void setEnabled(boolean enabled) {
        TLog.enabled = enabled;
    }

    public static void i(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }
}
