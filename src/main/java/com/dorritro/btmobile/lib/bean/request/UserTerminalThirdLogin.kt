/*
 * Carries a terminal's imei and mac as two required strings.
 */
package com.dorritro.btmobile.lib.bean.request

/**
 * Neither field has a default or accepts null, so every caller must supply both.
 */
data class UserTerminalThirdLogin(
        val imei: String,
        val mac: String
)
