/*
 * Maps a device error code byte to a localized message, read through the application instance's
 * string resources.
 */
package com.dorritro.btmobile.lib.ble.core

import com.dorritro.btmobile.lib.R
import com.dorritro.btmobile.lib.app.BaseApplication

class CoreErrorStatus {
    fun getErrorMessage(value: Byte): String {
        // Codes 0x01 to 0x09 and 0x0B each have their own string; 0x0A, zero and every other byte
        // fall back to the 0x04 message.
        return when (value) {
            0x01.toByte() -> BaseApplication.instance.getString(R.string.ble_bt_error01)
            0x02.toByte() -> BaseApplication.instance.getString(R.string.ble_bt_error02)
            0x03.toByte() -> BaseApplication.instance.getString(R.string.ble_bt_error03)
            0x04.toByte() -> BaseApplication.instance.getString(R.string.ble_bt_error04)
            0x05.toByte() -> BaseApplication.instance.getString(R.string.ble_bt_error05)
            0x06.toByte() -> BaseApplication.instance.getString(R.string.ble_bt_error06)
            0x07.toByte() -> BaseApplication.instance.getString(R.string.ble_bt_error07)
            0x08.toByte() -> BaseApplication.instance.getString(R.string.ble_bt_error08)
            0x09.toByte() -> BaseApplication.instance.getString(R.string.ble_bt_error09)
            0x0B.toByte() -> BaseApplication.instance.getString(R.string.ble_bt_error0b)
            else -> BaseApplication.instance.getString(R.string.ble_bt_error04)
        }
    }
}
