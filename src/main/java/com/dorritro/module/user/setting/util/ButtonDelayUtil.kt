/*
 * A single timestamp in a process-wide object throttles every caller together. After any accepted
 * click, clicks on all buttons are refused for one second.
 */
package com.dorritro.module.user.setting.util

/**
 * Click throttle: isFastClick() is true when a click is accepted, i.e. at least MIN_DELAY ms after the last
 * accepted one, and records that time.
 */
object ButtonDelayUtil {
    private const val MIN_DELAY = 1000L
    private var lastClickTime = 0L

    fun isFastClick(): Boolean {
        val now = System.currentTimeMillis()
        // Example: with lastClickTime at its start value of 0, the first click passes. A click at
        // 1500 after one accepted at 1000 is refused, because 500 < 1000.
        if (now - lastClickTime < MIN_DELAY) {
            return false
        }
        lastClickTime = now
        return true
    }
}
