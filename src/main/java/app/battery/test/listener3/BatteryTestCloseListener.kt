/*
 * Returns the activity to its button panel: it hides the test frame and the back button, and shows
 * the test buttons row. It then hides all three test fragments in one committed transaction, so
 * none is left showing.
 */
package app.battery.test.listener3

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.dorritro.module.battery.R
import com.dorritro.module.battery.module.test.MainModuleActivity

class BatteryTestCloseListener(
    private val activity: MainModuleActivity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.apply {
            findViewById<FrameLayout>(R.id.test_frame).visibility = View.GONE
            findViewById<LinearLayout>(R.id.test_buttons).visibility = View.VISIBLE
            findViewById<Button>(R.id.battery_test_back).visibility = View.GONE
            // Each `!!` throws NullPointerException if the activity has not yet created that
            // fragment, so all three must exist before this listener can fire.
            fragmentManager.beginTransaction().apply {
                hide(batteryTestFragment!!)
                hide(chargingTestFragment!!)
                hide(crankingTestFragment!!)
            }.commit()
        }
    }
}
