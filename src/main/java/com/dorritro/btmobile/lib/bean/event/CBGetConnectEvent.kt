/*
 * Immutable value wrapping a single integer type, compared by value.
 */
package com.dorritro.btmobile.lib.bean.event

data class CBGetConnectEvent(val type: Int)
