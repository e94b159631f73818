/*
 * Strips a version prefix from server text, falling back to 1.0.
 */
@file:JvmName("VersionTool")

package com.dorritro.btmobile.lib.tools

import java.util.Locale

/**
 * 修正一些后台返回来的版本号，比如有V或v的，去除它们显示成纯版本号
 *
 */
fun normalizeVersion(version: String): String {
    return try {
        if (version.uppercase(Locale.ROOT).contains("V")) {
            // For example, "v2.3" gives "2.3", while a bare trailing V gives "1.0".
            if (version.length > version.indexOf("V", ignoreCase = true) + 1) {
                version.substring(version.indexOf("V", ignoreCase = true) + 1)
            } else {
                "1.0"
            }
        } else {
            // The call only validates, so "2.3.1" throws and yields "1.0".
            version.toFloat()
            version
        }
    } catch (e: Exception) {
        "1.0"
    }
}
