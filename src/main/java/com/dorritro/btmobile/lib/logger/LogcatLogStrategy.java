/*
 * An empty class; PrettyFormatStrategy holds a reference and requires it non-null.
 */
package com.dorritro.btmobile.lib.logger;

public class LogcatLogStrategy  {
}
