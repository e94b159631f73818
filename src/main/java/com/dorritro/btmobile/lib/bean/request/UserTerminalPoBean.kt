package com.dorritro.btmobile.lib.bean.request

/**
 * 描述　　: 平台请求参数
 */
data class UserTerminalPoBean(
    var deviceCode: String = "android",
    var imei: String = "",
    var mac: String? = "",
    var imsi: String = "",
    var ios: String = "0")
