/*
 * Data class wrapping a raw byte array message as its only field.
 */
package com.dorritro.btmobile.lib.bean.event

data class ClassBluetoothMsgEvent(val msg:ByteArray)
