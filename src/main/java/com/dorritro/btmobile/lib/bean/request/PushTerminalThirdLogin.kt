/*
 * Pairs an imei with a mac, both required and non-null.
 */
package com.dorritro.btmobile.lib.bean.request

data class PushTerminalThirdLogin(val imei: String,val mac: String)
