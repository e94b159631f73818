/*
 * Holds sendType, phone and chptcha as immutable required values.
 */
package com.dorritro.btmobile.lib.bean.request

data class RequestEmailCheckBody(val sendType: Int, val phone: String, val chptcha: String)
