/*
 * Immutable value holding one canSendCmdStatus flag, compared by value.
 */
package com.dorritro.btmobile.lib.bean.event

data class CBGetCanSendCmdStatus(val canSendCmdStatus: Boolean)
