/*
 * Outcome of one send: bytes written, a write error, or no open link.
 */
package com.dorritro.btmobile.lib.classic.listener

interface OnSendMessageListener {
    fun onSendProgress(len: Int, max: String?)
    fun onSendFail(throwable: Exception)
    fun onSendDisconnect(throwable: Exception)
}
