/*
 * On tap, animates BatteryTestActivity's cranking voltage scale to a random progress from
 * Math.random() * 100, so the value ranges from 0 up to just below 100.
 */
package app.battery.test.listener3

import android.view.View
import com.dorritro.btmobile.lib.widget.MyScaleView
import com.dorritro.module.battery.R
import com.dorritro.module.battery.module.test.BatteryTestActivity

class ScaleAnimeClickListener(private val activity: BatteryTestActivity) : View.OnClickListener {
    override fun onClick(v: View?): Unit = activity.run {
        var random = Math.random() * 100
        findViewById<MyScaleView>(R.id.battery_cranking_voltage_scale).setProgressAnime(random.toFloat())
    }
}
