/*
 * Opens the cranking test. It shows the test frame and the back button and hides the button panel.
 * In one transaction it shows the cranking fragment and hides the battery and charging ones.
 */
package app.battery.test.listener3

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.dorritro.module.battery.R
import com.dorritro.module.battery.module.test.MainModuleActivity

class CrankingTestOpenListener(
    private val activity: MainModuleActivity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.apply {
            findViewById<FrameLayout>(R.id.test_frame).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.test_buttons).visibility = View.GONE
            findViewById<Button>(R.id.battery_test_back).visibility = View.VISIBLE
            // The view visibility changes above apply at once, but this fragment switch waits
            // until the committed transaction runs.
            fragmentManager.beginTransaction().apply {
                hide(batteryTestFragment!!)
                hide(chargingTestFragment!!)
                show(crankingTestFragment!!)
            }.commit()
        }
    }
}
