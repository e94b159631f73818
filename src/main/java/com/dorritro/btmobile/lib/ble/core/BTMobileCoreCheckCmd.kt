/*
 * Validates and decodes response frames read from the device. Each reader first passes the frame
 * through verifyChecksum, then matches the command bytes at indices 6 and 7 before reading fields
 * after them. A frame that fails the check or carries another command yields false or 0, so
 * callers cannot tell a bad frame from a real zero reading.
 */
package com.dorritro.btmobile.lib.ble.core

import android.util.Log
import com.elvishew.xlog.XLog
import kotlin.experimental.xor

object BTMobileCoreCheckCmd {

    /**校验*/
    @JvmStatic
    fun verifyChecksum(data: ByteArray): Boolean {
        // Frames of six bytes or fewer, or without the 55 AA header, return false without any
        // logging.
        if (data.size > 6 && data[0].toInt() == 0x55 && data[1] == 0xAA.toByte()) {
            val sum: Byte = data[data.size - 1]
            var check = data[2]
            // The XOR covers every byte from index 2 through the second-last, and must equal the
            // last byte.
            for (i in 3..data.size - 2) {
                check = (check xor data[i])
            }
            if (sum == check) {
                return true
            } else {
                val cmdString = data.map { it.toUByte() }.joinToString(separator = " ") { it.toString(16).padStart(2, '0') }
                XLog.d("cmd", "校验码不对, 指令: ${data[6]} ${data.getOrNull(7)}, 长度: ${data.size}, cmd: $cmdString")
            }
        }
        return false
    }

    /**读取当前电压*/
    @JvmStatic
    fun readBatteryVoltage(data: ByteArray): Float {
        // data[9] is compared as a signed byte, so values 0x80 to 0xFF fail this test just as zero
        // does.
        if (verifyChecksum(data) && data[6] == 0xFE.toByte() && data[7] == 0x03.toByte() && data[9] > 0) {
            val intData = byteArrayOf(
                data[10],
                data[11]
            )
            var res = 0
            for (b in intData.indices) {
                // Bytes 10 and 11 form a big-endian value in hundredths of a volt: 0x04 0xD2 gives
                // 1234, so 12.34 V.
                res += ((intData[b].toInt() and 0xFF) shl (2 - b - 1) * 8)
            }
            val voltage = res / 100.0f
            Log.i("cmd", "读取当前电压:" + voltage + "V")
            return voltage
        }
        return 0f
    }

    /**夹子连接是否良好*/
    @JvmStatic
    fun isClampConnectionGood(data: ByteArray): Boolean {
        if (verifyChecksum(data) && data[6] == 0xFE.toByte() && data[7] == 0x02.toByte()) {
            // Only 00 00 at bytes 8 and 9 counts as good; 00 01 is logged as poor, and any other
            // pair returns false silently.
            if (data[8] == 0x00.toByte() && data[9] == 0x00.toByte()) {
                Log.i("cmd", "夹子连接良好")
                return true
            } else if (data[8] == 0x00.toByte() && data[9] == 0x01.toByte()) {
                Log.w("cmd", "夹子连接不良")
            }
        }
        return false
    }

    /**复位是否正常*/
    @JvmStatic
    fun isResetNormal(data: ByteArray): Boolean {
        if (verifyChecksum(data) && data[6] == 0xDF.toByte() && data[7] == 0x01.toByte() && data[8] == 0x00.toByte()) {
            Log.i("cmd", "复位正常")
            return true
        }
        return false
    }

}
