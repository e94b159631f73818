/*
 * Validates and decodes frames from the Pro tester laid out as BTMobileProCmd builds them:
 * isValidFrame checks header and checksum, isOk adds the echoed command at [6] and a zero status
 * at [7], and the parsers read big-endian 16-bit fields from [8].
 */
package com.dorritro.btmobile.lib.ble.classic

import com.dorritro.btmobile.lib.ble.classic.bean.BatteryBean
import kotlin.experimental.xor

/**
 * Checks of the Pro tester's replies (frame layout in BTMobileProCmd). One name per reply code.
 */
object BTMobileProCheckCmd {
    /** 55 AA header and XOR checksum; the length field is not checked. */
    fun isValidFrame(msg: ByteArray): Boolean {
        if (msg.size < 8 || msg[0] != 0x55.toByte() || msg[1] != 0xAA.toByte()) return false
        var check: Byte = 0
        // Each LEN byte XORs with its complement to FF and the two FFs cancel, so the check equals
        // the XOR of command, status and data.
        for (i in 2 until msg.size - 1) check = check xor msg[i]
        return check == msg[msg.size - 1]
    }

    private fun isOk(msg: ByteArray, code: Int) = isValidFrame(msg) && msg[6] == code.toByte() && msg[7].toInt() == 0

    fun checkReply01(msg: ByteArray) = isOk(msg, 0x01)
    fun checkReply02(msg: ByteArray) = isOk(msg, 0x02)
    fun checkReply03(msg: ByteArray) = isOk(msg, 0x03)
    fun checkReply05(msg: ByteArray) = isOk(msg, 0x05)
    fun checkReply06(msg: ByteArray) = isOk(msg, 0x06)
    fun checkReply07(msg: ByteArray) = isOk(msg, 0x07)
    fun checkReply09(msg: ByteArray) = isOk(msg, 0x09)

    /** 0x04: [8..9] voltage in 0.01 V, big-endian; 0 V when the frame is not a good 0x04. */
    fun parseVoltage(msg: ByteArray): Float {
        // Eleven bytes: eight up to the status, two of voltage and the checksum; e.g. 04 E2 gives
        // 1250, so 12.50 V.
        if (!isOk(msg, 0x04) || msg.size < 11) return 0f
        return u16(msg, 8) / 100f
    }

    /**
     * 0x0D: [8..9] voltage 0.01 V, [10..11] CCA A, [12..13] internal resistance 0.01 mΩ, all big-endian.
     */
    fun parseTestResult(msg: ByteArray, bean: BatteryBean): Boolean {
        // Fifteen bytes: eight, six of data and the checksum; CCA is stored in capacity and the
        // resistance in current.
        if (!isOk(msg, 0x0D) || msg.size < 15) return false
        bean.voltage = u16(msg, 8) / 100f
        bean.capacity = u16(msg, 10)
        bean.current = u16(msg, 12) / 100f
        return true
    }

    /**
     * Each byte is masked to 0..255 before the shift, so 0x9C is not sign-extended; the result is
     * 0..65535.
     */
    private fun u16(msg: ByteArray, at: Int) = (msg[at].toInt() and 0xFF shl 8) or (msg[at + 1].toInt() and 0xFF)
}
