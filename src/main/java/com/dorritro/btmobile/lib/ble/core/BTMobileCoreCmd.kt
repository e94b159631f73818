package com.dorritro.btmobile.lib.ble.core

import com.dorritro.btmobile.lib.utils.CrcUtils
import kotlin.experimental.inv

object BTMobileCoreCmd {

    /**
     * 创建检查夹子连接状况的指令
     */
    @JvmStatic
    fun buildClampCheckCommand(): ByteArray {
        return buildFrame(byteArrayOf(0xFE.toByte(), 0x02), ByteArray(0))
    }

    /**
     * 创建电压读取指令
     * */
    @JvmStatic
    fun buildReadVoltageCommand(): ByteArray {
        return buildFrame(byteArrayOf(0xFE.toByte(), 0x03), byteArrayOf(0x01))
    }

    /**
     * 创建获取版本指令
     */
    @JvmStatic
    fun buildVersionCommand(payloadSize: Int, versionStr: String): ByteArray {
        var frameInfo = ByteArray(0)
        for (i in 0..3) {
            // The payload size goes out as 4 big-endian bytes, followed by the version string as
            // UTF-8 and then four zero bytes.
            val value = (payloadSize shr (8 * (4 - i - 1)) and 0xFF).toByte()
            frameInfo += value
        }
        frameInfo += versionStr.toByteArray()
        frameInfo += byteArrayOf(0x00, 0x00, 0x00, 0X00)
        return buildFrame(byteArrayOf(0xCF.toByte(), 0x01), frameInfo)
    }

    @JvmStatic
    fun buildSetParameterCommand(payload: ByteArray): ByteArray {
        val crc = CrcUtils.crc16(payload)
        var crcBytes = ByteArray(0)
        for (i in 0..1) {
            // Only the low 16 bits of the value from CrcUtils.crc16 are kept.
            val value = (crc.toInt() shr (8 * (2 - i - 1)) and 0xFF).toByte()
            crcBytes += value
        }
        // 只发送校验值，低字节在前
        val frameData = byteArrayOf(crcBytes[1], crcBytes[0])
        return buildFrame(byteArrayOf(0xCF.toByte(), 0x03), frameData)
    }

    @JvmStatic
    fun buildFirmwareChunkCommand(chunk: ByteArray, index: Int): ByteArray {
        var indexBytes = ByteArray(0)
        for (i in 0..3) {
            val value = (index shr (8 * (4 - i - 1)) and 0xFF).toByte()
            indexBytes += value
        }

        val crc = CrcUtils.crc16(chunk)
        var crcBytes = ByteArray(0)
        for (i in 0..1) {
            val value = (crc.toInt() shr (8 * (2 - i - 1)) and 0xFF).toByte()
            crcBytes += value
        }
        val checkBytes = byteArrayOf(crcBytes[1], crcBytes[0])
        // The chunk index is big-endian while the check value is low byte first; the chunk is sent
        // in full between them.
        val frameData = ByteArray(0) + indexBytes + chunk + checkBytes

        return buildFrame(byteArrayOf(0xCF.toByte(), 0x02), frameData)
    }


    /**
     * 帧格式: 55 AA + 长度(2字节) + 长度取反(2字节) + 指令 + 数据 + 异或校验
     */
    @JvmStatic
    fun buildFrame(cmd: ByteArray, frameData: ByteArray): ByteArray {
        // The length counts the four length bytes, the command, the data and the checksum, but not
        // the header. The clamp check gives 2 + 4 + 0 + 1 = 7, sent as 00 07 FF F8.
        val dataSize = cmd.size + 4 + frameData.size + 1
        var dataSizeBytes = ByteArray(0)
        for (i in 0..1) {
            val value = (dataSize shr (8 * (2 - i - 1)) and 0xFF).toByte()
            dataSizeBytes += value
        }
        val dataSizeCounterBytes = byteArrayOf(dataSizeBytes[0].inv(), dataSizeBytes[1].inv())

        val validateData = ByteArray(0) + dataSizeBytes + dataSizeCounterBytes + cmd + frameData

        val head = byteArrayOf(0x55, 0xAA.toByte())
        // The XOR covers everything after the header, which is what verifyChecksum recomputes on
        // replies.
        var tail = validateData[0]
        for (i in 1 until validateData.size) {
            tail = ((tail.toInt() and 0xFF) xor (0xFF and validateData[i].toInt())).toByte()
        }

        return head + validateData + byteArrayOf(tail)
    }
}
