/*
 * Data class carrying a byte array payload as its only field.
 */
package com.dorritro.btmobile.lib.bean.event

data class CBSendMsgEvent(val data: ByteArray)
