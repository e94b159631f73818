/*
 * Immutable value holding a single reconnect flag, compared by value.
 */
package com.dorritro.btmobile.lib.bean.event

data class BluetoothReconnect(
    val reconnect: Boolean
)
