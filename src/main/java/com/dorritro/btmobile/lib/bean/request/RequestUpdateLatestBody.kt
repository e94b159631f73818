package com.dorritro.btmobile.lib.bean.request

/**
 * 描述：检查软件更新
 */
data class RequestUpdateLatestBody(
    val serialnum: String,
    val type: Int,
    val platformType: Int = 0,
    val remeberFlag: Int = 0
)
