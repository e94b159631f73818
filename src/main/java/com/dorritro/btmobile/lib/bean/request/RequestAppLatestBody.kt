/*
 * Pairs a Double versionNum with an Int type, both required.
 */
package com.dorritro.btmobile.lib.bean.request

data class RequestAppLatestBody(val versionNum: Double, val type: Int)
