/*
 * Builds command frames for the Pro tester: frame puts the length and its complement before the
 * command and data, and packCmd adds header and checksum. Codes 0x01 and 0x02 each back several
 * names, one per test flow.
 */
package com.dorritro.btmobile.lib.ble.classic

import kotlin.experimental.inv
import kotlin.experimental.xor

/**
 * Frames for the Pro tester (classic SPP or BLE UART):
 * `55 AA | LEN (2, BE) | ~LEN (2) | CMD | DATA | CHK`, LEN = total length - 2, CHK = XOR of bytes 2 .. n-2
 * (the core board's rule). The tester answers with the command code at [6] and a status at [7].
 */
object BTMobileProCmd {
    /** Adds the 55 AA header and the checksum to `LEN ~LEN CMD DATA`. */
    fun packCmd(body: ByteArray): ByteArray {
        var check: Byte = 0
        // Each LEN byte meets its complement, so the checksum is the XOR of command and data: 01
        // for frame(0x01).
        for (b in body) check = check xor b
        return byteArrayOf(0x55, 0xAA.toByte()) + body + check
    }

    private fun frame(cmd: Int, data: ByteArray = ByteArray(0)): ByteArray {
        // Counts everything after the header: no data gives 6, so frame(0x01) is 55 AA 00 06 FF F9
        // 01 01.
        val length = 4 + 1 + data.size + 1
        val len = byteArrayOf((length shr 8).toByte(), length.toByte())
        return packCmd(len + byteArrayOf(len[0].inv(), len[1].inv(), cmd.toByte()) + data)
    }

    /** Sent once the link is up. */
    fun connectCmd() = frame(0x00)

    fun firstPreviewCmd() = frame(0x01)
    fun secondPreviewCmd() = frame(0x02)
    fun crankingCmd(data: ByteArray) = frame(0x0A, data)

    fun buildReadyCmd() = frame(0x01)
    fun buildReadyTestCmd() = frame(0x02)
    fun buildTestCmd(data: ByteArray) = frame(0x0B, data)

    fun startCmd() = frame(0x01)
    fun prepareCmd() = frame(0x02)
    fun dataCmd(data: ByteArray) = frame(0x04, data)
    fun protocolCmd(protocol: Int) = frame(0x05, byteArrayOf(protocol.toByte()))
    /**
     * rated goes big-endian after the standard byte: 600 becomes 02 58.
     */
    fun standardCmd(standard: Int, rated: Int) = frame(0x06, byteArrayOf(standard.toByte(), (rated shr 8).toByte(), rated.toByte()))
    /** Asks for the battery result (0x0D); the tester is busy for up to 11 s after it. */
    fun finishCmd() = frame(0x0D)
}
