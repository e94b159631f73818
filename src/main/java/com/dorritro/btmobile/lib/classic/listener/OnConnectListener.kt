/*
 * Connection progress callbacks; success carries the address that was connected.
 */
package com.dorritro.btmobile.lib.classic.listener

interface OnConnectListener {
    fun onConnectFail()
    fun onConnecting()
    fun onStartConnect()
    fun onConnectSuccess(macAddress: String)
}
