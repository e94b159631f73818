/*
 * Reacts to the hardware firmware status value. Only a status of exactly 200 hides the progress
 * HUD and shows the latest-version tip.
 */
package app.user.setting.listener

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.dorritro.module.user.R
import com.dorritro.module.user.setting.module.BluetoothUpgradeActivity

/**
 * 获取硬件固件状态
 */
class UpgradeStatusObserver internal constructor(private val activity: BluetoothUpgradeActivity) :
    Observer<Any> {
    override fun onChanged(t: Any) {
        // Any value other than 200 leaves the screen unchanged, including a HUD that is still
        // showing.
        val upgradeStatus = t as Int?
        if (null != upgradeStatus && upgradeStatus == 200) {
            activity.dismissProgressHud()
            activity.findViewById<TextView>(R.id.bluetooth_update_tip_text).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.bluetooth_update_tip_text)
                .setText(R.string.setting_firmware_update_latest_version)
        }
    }

}
