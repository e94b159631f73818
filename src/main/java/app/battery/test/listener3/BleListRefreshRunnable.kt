/*
 * Runnable that stops BleListActivity's current scan when run.
 */
package app.battery.test.listener3

import com.dorritro.module.battery.module.test.BleListActivity

class BleListRefreshRunnable(private val activity: BleListActivity) : Runnable {
    override fun run(): Unit = activity.run {
        stopScan()
    }
}
