package com.dorritro.btmobile.lib.classic.utils

import com.dorritro.btmobile.lib.utils.toHexString

/**
 * Hex text of a byte array through the shared toHexString extension.
 */
object TypeConversion {
    fun bytesToHex(bytes: ByteArray): String = bytes.toHexString()
}
