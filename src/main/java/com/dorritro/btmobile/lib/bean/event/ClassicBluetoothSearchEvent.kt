/*
 * Pairs an integer event type with a nullable result, device type, and bonded and new lists.
 */
package com.dorritro.btmobile.lib.bean.event

import com.dorritro.btmobile.lib.classic.bean.SearchResult

data class ClassicBluetoothSearchEvent(
    val eventType: Int,
    val result: SearchResult?,
    val deviceType: Int?,
    val bondedList: List<SearchResult>?,
    val newList: List<SearchResult>?
)
