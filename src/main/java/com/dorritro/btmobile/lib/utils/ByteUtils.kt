/*
 * Reads bytes as a big-endian Int and formats them as space-separated hex, as extensions or
 * through an object.
 */
package com.dorritro.btmobile.lib.utils

import com.dorritro.btmobile.lib.utils.toHexString as hexString
import java.util.Locale

fun ByteArray.bytesToInt():Int {
    var value = 0
    //由高位到低位
    var i = 0
    while(i < size) {
        val shift = (size - 1 - i) * 8
        // The mask stops sign extension, e.g. [0x01, 0xFF] gives (1 shl 8) + 255 = 511.
        value += (this[i].toInt() and 0x000000FF) shl shift//往高位游
        i++
    }
    return value
}

fun ByteArray.toHexString(): String {
    // Each byte becomes two uppercase hex digits, e.g. [10, -1] gives "0A FF".
    return this.joinToString(" ") { it.toUByte().toString(16).padStart(2, '0').uppercase(Locale.getDefault()) }
}

/**
 * The same helpers in object form, for `ByteUtils.bytesToInt(bytes)` and
 * `with(ByteUtils) { bytes.toHexString() }`.
 */
object ByteUtils {
    fun ByteArray.toHexString(): String = hexString()

    fun bytesToInt(bytes: ByteArray): Int = bytes.bytesToInt()
}
