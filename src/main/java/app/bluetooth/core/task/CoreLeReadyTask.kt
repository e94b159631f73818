/*
 * Runnable that, when run, sets canSendCmd to true on the given CoreBluetoothLeService.
 */
package app.bluetooth.core.task

import com.dorritro.btmobile.lib.ble.core.CoreBluetoothLeService

class CoreLeReadyTask(
    private val service: CoreBluetoothLeService
): Runnable {

    override fun run() {
        service.canSendCmd = true
    }

}
