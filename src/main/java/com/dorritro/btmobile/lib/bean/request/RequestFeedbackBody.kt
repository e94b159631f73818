/*
 * A plain class rather than a data class, so it compares by reference; only usersId has a default,
 * 0.
 */
package com.dorritro.btmobile.lib.bean.request

class RequestFeedbackBody(var usersId: Int = 0, var token: String?, var type: String?, var message: String?, var image: String?)
