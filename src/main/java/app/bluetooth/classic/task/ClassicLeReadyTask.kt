/*
 * Runnable that, when run, sets canSendCmd to true on the given ClassicBluetoothLeService.
 */
package app.bluetooth.classic.task

import com.dorritro.btmobile.lib.ble.classic.ClassicBluetoothLeService

class ClassicLeReadyTask(
    private val service: ClassicBluetoothLeService
): Runnable {

    override fun run() {
        service.canSendCmd = true
    }

}
