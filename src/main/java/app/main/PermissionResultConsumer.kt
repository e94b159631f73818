/*
 * Logs the name of each denied permission and ignores granted ones; a null result throws
 * NullPointerException.
 */
package app.main

import com.elvishew.xlog.XLog
import com.tbruyelle.rxpermissions2.Permission
import io.reactivex.functions.Consumer

object PermissionResultConsumer : Consumer<Permission> {
    override fun accept(it: Permission?) {
        if (!it!!.granted) {
            XLog.d("no permissions:" + it.name)
        }
    }
}
