/*
 * Generic holder pairing a code and message with nullable data.
 */
package com.dorritro.btmobile.lib.bean.base

class Resp<T> {
    /**
     * 业务码
     */
    var code: String = ""

    /**
     * 业务提示语
     */
    var msg: String = ""

    /**
     * 业务数据
     */
    var data: T? = null

    /**
     * Shows a missing payload as null.
     */
    override fun toString(): String = "Resp(code='$code', msg='$msg', data=$data)"
}
