package com.dorritro.btmobile.lib.bean.request

/**
 * 描述：检查工具更新
 */
data class ResponseUpdateLatest(
    val aliasName: String,
    val fileId: String,
    val filePath: String = "",
    val information: String? = "",
    val name: String,
    val softCode: String,
    val stauts: Int,
    val versionName: String,
    val versionNum: Double
)
