/*
 * Groups the network layer's exception types as nested classes: server unreachable, HTTP error
 * carrying its request URL, and invalid token, each with a default user-facing message.
 */
package com.dorritro.btmobile.lib.net

open class BaseRepository {
    class ServerException: Exception {
        constructor() : super("无法连接服务器,请检查网络设置")
        constructor(msg: String) : super(msg)
    }
    class HttpErrException(msg: String, code: String, var url: String) : Exception(msg)
    class TokenInvalidException : Exception {
        constructor() : super("token失效，请重新登录")
        constructor(msg: String) : super(msg)
    }
}
