/*
 * Event payload pairing an integer event type with the connected device.
 */
package com.dorritro.btmobile.lib.classic.bean.event

import android.bluetooth.BluetoothDevice

data class ClassicBluetoothConnectEvent(val eventType: Int, val connectDevice: BluetoothDevice)
