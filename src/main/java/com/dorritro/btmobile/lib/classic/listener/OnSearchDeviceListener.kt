/*
 * Discovery callbacks: each device found with its RSSI, then the BLE and classic lists when the
 * search ends.
 */
package com.dorritro.btmobile.lib.classic.listener

import com.dorritro.btmobile.lib.classic.bean.SearchResult

interface OnSearchDeviceListener {
    fun onSearchStart()
    fun onSearchFail(throwable: Exception)
    fun onSearchComplete(bleDevices: List<SearchResult>?, classicDevices: List<SearchResult>?)
    fun onDeviceFound(searchResult: SearchResult, rssi: Int)
}
