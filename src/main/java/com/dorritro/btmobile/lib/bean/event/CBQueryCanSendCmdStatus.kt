/*
 * Data class carrying one integer type, which equality and hashing use.
 */
package com.dorritro.btmobile.lib.bean.event

data class CBQueryCanSendCmdStatus(val type: Int)
