/*
 * Turns a long press on a classic Bluetooth row into a connect request for that row's device, sent
 * through the adapter's listener.
 */
package battery.test.listeners.adapter

import android.bluetooth.BluetoothDevice
import android.view.View
import com.dorritro.module.battery.module.test.adapter.ClassicBluetoothListAdapter

class ClassicDeviceLongClickListener(
    private val adapter: ClassicBluetoothListAdapter,
    private val device: BluetoothDevice
) : View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean {
        adapter.onItemListener?.onItemConnect(device)
        // Returning true consumes the long press even when no listener is set, so no ordinary
        // click follows it.
        return true
    }
}
