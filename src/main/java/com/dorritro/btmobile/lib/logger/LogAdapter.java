/*
 * Implementations filter by priority and tag; AndroidLogAdapter accepts all and writes to logcat.
 */
package com.dorritro.btmobile.lib.logger;

/**
 * Where LoggerPrinter hands each message: an adapter decides whether it logs a priority and tag, then logs it.
 */
public interface LogAdapter {

    boolean isLoggable(int priority, String tag);

    void log(int priority, String tag, String message);
}
