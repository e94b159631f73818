/*
 * Reports a tap on a classic Bluetooth row to the adapter's listener, along with whether this row
 * is the adapter's selected one.
 */
package battery.test.listeners.adapter

import android.bluetooth.BluetoothDevice
import android.view.View
import com.dorritro.module.battery.module.test.adapter.ClassicBluetoothListAdapter

class ClassicDeviceClickListener(
    private val adapter: ClassicBluetoothListAdapter,
    private val position: Int,
    private val device: BluetoothDevice,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The flag is read at tap time. For example, with selectedPosition 2, tapping row 2 passes
        // true and tapping row 3 passes false.
        adapter.onItemListener?.onItemChecked(position, device, position == adapter.selectedPosition)
    }
}
