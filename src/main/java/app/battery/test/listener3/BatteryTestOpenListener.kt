/*
 * Opens the battery test. It shows the test frame and the back button and hides the button panel.
 * In one transaction it shows the battery fragment and hides the charging and cranking ones, so
 * only that test is visible.
 */
package app.battery.test.listener3

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.dorritro.module.battery.R
import com.dorritro.module.battery.module.test.MainModuleActivity

class BatteryTestOpenListener(
    private val activity: MainModuleActivity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.apply {
            findViewById<FrameLayout>(R.id.test_frame).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.test_buttons).visibility = View.GONE
            findViewById<Button>(R.id.battery_test_back).visibility = View.VISIBLE
            // Hiding the other two as well as showing one gives the same result whichever test was
            // open before the tap.
            fragmentManager.beginTransaction().apply {
                show(batteryTestFragment!!)
                hide(chargingTestFragment!!)
                hide(crankingTestFragment!!)
            }.commit()
        }
    }
}
