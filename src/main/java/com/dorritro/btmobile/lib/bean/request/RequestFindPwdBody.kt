/*
 * Holds status, username, salt and password as immutable required values.
 */
package com.dorritro.btmobile.lib.bean.request

data class RequestFindPwdBody(val status: Int, val username: String, val salt: String, val password: String)
