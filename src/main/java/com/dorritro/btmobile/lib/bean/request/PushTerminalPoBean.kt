/*
 * Holds mutable push-terminal fields, all defaulted so it builds with no arguments; only mac is
 * nullable.
 */
package com.dorritro.btmobile.lib.bean.request

data class PushTerminalPoBean(
    var pushUserId: String = "pushuser123",
    var pushChannelId: String = "pushuser123",
    var imei: String = "",
    var mac: String? = "",
    var imsi: String = "",
    var ios: String = "0",
    var type: String = "1"
)
