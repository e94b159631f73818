/*
 * Data class holding one connect flag, fixed once it is constructed.
 */
package com.dorritro.btmobile.lib.bean.event

data class CBSetConnectEvent(
    val connect: Boolean
)
