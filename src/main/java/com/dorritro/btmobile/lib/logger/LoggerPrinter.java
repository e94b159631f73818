/*
 * Keeps a list of log adapters and sends each message to them, after merging any throwable's stack
 * trace into the text. Logger.log takes the calling thread's one-shot tag from localTag and calls
 * log while holding this printer's lock.
 */
package com.dorritro.btmobile.lib.logger;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建Logger Printer
 * Creating Logger Printer
 */
@SuppressWarnings("unused")
public class LoggerPrinter {

    /**
     * Per-thread one-shot tag; Logger.log reads it and removes it before each call.
     */
    public final ThreadLocal<String> localTag = new ThreadLocal<>();

    public final List<LogAdapter> adapters = new ArrayList<>();

    public synchronized void log(final int priority, final String tag, String message, final Throwable throwable) {
        if (throwable != null && message != null) {
            message += " : " + Log.getStackTraceString(throwable);
        }
        if (throwable != null && message == null) {
            message = Log.getStackTraceString(throwable);
        }
        // Adapters never receive a null or empty message; a null message with no throwable becomes
        // this placeholder text.
        if (message == null || message.length() == 0) {
            message = "Empty/NULL log message";
        }

        // Each adapter decides for itself through isLoggable; with no adapters registered the
        // message goes nowhere.
        for (LogAdapter adapter : adapters) {
            if (adapter.isLoggable(priority, tag)) {
                adapter.log(priority, tag, message);
            }
        }
    }
}
