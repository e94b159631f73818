/*
 * Rx consumer, shared through its companion instance, that logs the name of each permission the
 * user denied. The !! throws if a null Permission arrives.
 */
package app.battery.test.listener3

import com.elvishew.xlog.XLog
import com.tbruyelle.rxpermissions2.Permission
import io.reactivex.functions.Consumer

class BleListPermissionLogger : Consumer<Permission> {
    companion object {
        val instance = BleListPermissionLogger()
    }
    override fun accept(p: Permission?) {
        if (!p!!.granted) {
            XLog.d("no permissions:ble : ${p.name}")
        }
    }
}
