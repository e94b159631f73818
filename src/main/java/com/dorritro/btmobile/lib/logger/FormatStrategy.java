package com.dorritro.btmobile.lib.logger;

/**
 * Describes how to format a log message. 描述如何格式化日志消息。
 */
public interface FormatStrategy {
}
