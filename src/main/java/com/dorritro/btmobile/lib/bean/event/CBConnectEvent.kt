/*
 * Immutable value wrapping one integer connect action, compared by value.
 */
package com.dorritro.btmobile.lib.bean.event

data class CBConnectEvent(val connectAction: Int)
