/*
 * Runnable that, when run, marks the given ClassicBluetoothService as able to send by setting
 * canSend to true.
 */
package app.bluetooth.classic.task

import com.dorritro.btmobile.lib.ble.classic.ClassicBluetoothService

class ClassicBluetoothReadyTask(
    private val service: ClassicBluetoothService
): Runnable {

    override fun run() {
        service.canSend = true
    }

}
