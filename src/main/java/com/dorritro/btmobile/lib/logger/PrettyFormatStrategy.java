/*
 * Formats log output for logcat. printLog writes one line under the given tag, and logMultiline
 * splits text on the platform line separator and prints each piece after a box-drawing bar.
 */
package com.dorritro.btmobile.lib.logger;

import android.util.Log;

import java.util.Objects;

/**
 * Android 的默认逐行格式化策略。
 * Android's default pretty line formatting strategy.
 */
public class PrettyFormatStrategy implements FormatStrategy {

    public final LogcatLogStrategy logStrategy;
    public final int methodCount;
    public final boolean showThreadInfo;
    public final String tag;

    /**
     * Only the builder's logStrategy is taken; methodCount, showThreadInfo and tag are fixed
     * whatever the builder holds.
     */
    private PrettyFormatStrategy(Builder builder) {
        methodCount = 2;
        showThreadInfo = true;
        logStrategy = builder.logStrategy;
        tag = "PRETTY_LOGGER";
    }

    /**
     * 输出一行日志到 logcat，tag 为 null 时使用 "NO_TAG"。
     */
    public final void printLog(int logType, String tag, String message) {
        Objects.requireNonNull(message);
        // Requires logStrategy to be set, although the output itself goes straight to Log.println.
        Objects.requireNonNull(logStrategy);
        Log.println(logType, tag == null ? "NO_TAG" : tag, message);
    }

    public final void logMultiline(int priority, String tag, String contents) {
        // For example, "a\nb" with a "\n" separator prints "│ a" and then "│ b".
        for (String chunk : contents.split(System.getProperty("line.separator"))) {
            printLog(priority, tag, "│ " + chunk);
        }
    }

    public static class Builder {

        public LogcatLogStrategy logStrategy;

        private Builder() {
        }
    }
}
