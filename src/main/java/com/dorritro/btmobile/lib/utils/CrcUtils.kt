/*
 * Folds each byte into a 16-bit register, then runs eight shift-and-xor steps per byte; an empty
 * array returns the initial 0xFFFF unchanged.
 */
package com.dorritro.btmobile.lib.utils

/**
 * 16-bit check value of the firmware data sent to the core board (CRC-16/MODBUS: polynomial
 * 0xA001 reflected, initial value 0xFFFF), sent low byte first.
 */
object CrcUtils {
    @JvmStatic
    fun crc16(bytes: ByteArray): Int {
        var crc = 0xFFFF
        for (b in bytes) {
            // The mask turns a negative byte such as -1 into 255 before it is mixed in.
            crc = crc xor (b.toInt() and 0xFF)
            for (i in 0 until 8) {
                crc = if (crc and 1 != 0) (crc ushr 1) xor 0xA001 else crc ushr 1
            }
        }
        return crc
    }
}
