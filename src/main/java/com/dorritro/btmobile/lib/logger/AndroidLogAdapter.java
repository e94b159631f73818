/*
 * Writes every message to logcat at its given priority; isLoggable accepts all priorities and
 * tags, so nothing is filtered here.
 */
package com.dorritro.btmobile.lib.logger;

import android.util.Log;

/**
 * Logs every message to logcat, under "NO_TAG" when there is no tag.
 */
public class AndroidLogAdapter implements LogAdapter {

    @Override
    public boolean isLoggable(int priority, String tag) {
        return true;
    }

    @Override
    public void log(int priority, String tag, String message) {
        Log.println(priority, tag == null ? "NO_TAG" : tag, message);
    }
}
