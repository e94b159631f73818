/*
 * Mirrors each integer progress value onto the progress bar and the percentage text. For example,
 * 45 sets the bar to 45 and the text to "45%".
 */
package app.user.setting.listener

import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import com.dorritro.module.user.R
import com.dorritro.module.user.setting.module.BluetoothUpgradeActivity

/**
 * 升级进度
 */
class UpgradeProgressObserver internal constructor(private val activity: BluetoothUpgradeActivity) :
    Observer<Any> {
    override fun onChanged(t: Any) {
        val progress = t as Int
        activity.findViewById<ProgressBar>(R.id.bluetooth_upgrade_progress).progress = progress
        activity.progressText!!.text = "$progress%"
    }

}
