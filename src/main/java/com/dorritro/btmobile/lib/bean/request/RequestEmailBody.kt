/*
 * Pairs an Int status with a username, both immutable and required.
 */
package com.dorritro.btmobile.lib.bean.request

data class RequestEmailBody(val status: Int, val username: String)
