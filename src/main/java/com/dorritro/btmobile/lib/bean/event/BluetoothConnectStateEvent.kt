/*
 * Immutable value carrying a connection flag and a possibly null device.
 */
package com.dorritro.btmobile.lib.bean.event

import android.bluetooth.BluetoothDevice

data class BluetoothConnectStateEvent(
    val isConnect: Boolean,
    val connectDevice: BluetoothDevice?
)
