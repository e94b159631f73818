/*
 * Filters scanned Bluetooth devices: a device passes only with a non-blank name, a known address
 * prefix or exact name, and an LE or dual-mode type.
 */
package com.dorritro.btmobile.lib.bluetooth

import android.bluetooth.BluetoothDevice

import java.util.Locale

object BluetoothType {
    /**
     * 是否是支持的设备. 名称非空, MAC 前缀或名称匹配, 识别类型为 LE/dual
     */
    fun isSupportedDevice(device: BluetoothDevice): Boolean {
        // Null names become empty, so unnamed devices always fail.
        val name = device.name ?: ""
        val address = device.address.uppercase(Locale.getDefault())
        // 按 MAC 前缀或设备名称判断
        val pass = name.isNotBlank() &&
                (address.startsWith("78:5E:E8") || address.startsWith("01:11:17:03") || address.startsWith("01:02:03") || address.startsWith("36:01:11")
                        || name == "BTMobile Lite")
        val isLeOrDual = (device.type == BluetoothDevice.DEVICE_TYPE_LE) || (device.type == BluetoothDevice.DEVICE_TYPE_DUAL)
        return pass && isLeOrDual
    }
}
