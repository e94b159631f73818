/*
 * Receives whole frames from the read loop, or the error ending it.
 */
package com.dorritro.btmobile.lib.classic.listener

interface OnReceiveMessageListener {
    fun onReceive(data: ByteArray)
    fun onReceiveFail(throwable: Exception)
    fun onReceiveReady()
}
