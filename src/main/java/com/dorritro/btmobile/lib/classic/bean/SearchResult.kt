/*
 * Equality and hash ignore rssi, so a set or map keeps one entry per device whatever signal was
 * last read.
 */
package com.dorritro.btmobile.lib.classic.bean

import android.bluetooth.BluetoothDevice

/**
 * A device found by a classic search, with its signal strength. Two results are equal when they hold the same device.
 */
class SearchResult(val device: BluetoothDevice) {
    var rssi: Int = 0

    override fun equals(other: Any?): Boolean = other is SearchResult && other.device == device

    override fun hashCode(): Int = device.hashCode()
}
