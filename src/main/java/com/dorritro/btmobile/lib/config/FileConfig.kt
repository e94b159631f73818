/*
 * Resolves app-specific storage directories for pictures and per-type report output, creating
 * report folders on demand.
 */
package com.dorritro.btmobile.lib.config

import android.content.Context
import android.os.Environment

import java.io.File

object FileConfig {

    /**
     * 数据存储图片目录 [Context.getExternalFilesDir]
     */
    fun getPicturesDir(context: Context): File {
        // getExternalFilesDir returns null when external storage is unavailable, so the internal
        // filesDir is used instead.
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
    }

    /**
     * 数据存储内部报告目录 [Context.getExternalFilesDir] + /前缀
     *
     * @param type 1-电池测试报告；2-起动系统测试报告；3-充电系统测试报告；4-分享
     */
    fun getReportDir(context: Context, type: Int): String {
        var result = getPicturesDir(context).absolutePath
        // Unlisted types add no subfolder; type 5, for example, returns the pictures directory
        // itself.
        when (type) {
            1 -> result += File.separator + "BatteryTestReport"
            2 -> result += File.separator + "CrankingTestReport"
            3 -> result += File.separator + "ChargingTestReport"
            4 -> result += File.separator + "share"
        }
        val file = File(result)
        if (!file.exists()){
            file.mkdirs()
        }
        return result
    }
}
