package com.dorritro.btmobile.lib.logger;

import android.util.Log;

import java.util.Objects;

/**
 * 助手实现了 Logger 打印机.
 * Helper that explicitly implements Logger printer.
 */
@SuppressWarnings("unused")
public final class Logger {

    public static LoggerPrinter printer = new LoggerPrinter();

    /**
     * 以警告级别记录消息，有参数时使用 {@link String#format} 格式化.
     * Logs a message at warn level, formatted with {@link String#format} when args are given.
     *
     * @param format The format string according to the {@link String#format}
     * @param args   长度可变的String格式化args值
     *               The length variable of the String formats the args value
     * @see String#format
     */
    public static void log(String format, Object... args) {
        // Reads the shared printer once so the lock and the log call use the same instance even if
        // printer is reassigned meanwhile.
        LoggerPrinter loggerPrinter = printer;
        synchronized (loggerPrinter) {
            Objects.requireNonNull(format);
            // 取出并清除当前线程的一次性 tag
            String tag = loggerPrinter.localTag.get();
            if (tag != null) {
                loggerPrinter.localTag.remove();
            }
            // With no args the format string is logged verbatim, so a lone '%' in it does not
            // throw.
            loggerPrinter.log(Log.WARN, tag, args.length != 0 ? String.format(format, args) : format, null);
        }
    }
}
