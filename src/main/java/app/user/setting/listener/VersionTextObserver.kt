/*
 * Writes the received firmware version string into the version label, prefixed with the localized
 * version caption and "V". For example, "1.2" shows as the caption followed by "V1.2".
 */
package app.user.setting.listener

import android.widget.TextView
import androidx.lifecycle.Observer
import com.dorritro.module.user.R
import com.dorritro.module.user.setting.module.BluetoothUpgradeActivity

/**
 * 获得蓝牙固件版本
 */
class VersionTextObserver internal constructor(private val activity: BluetoothUpgradeActivity) :
    Observer<Any> {
    override fun onChanged(t: Any) {
        val version = t as String
        activity.findViewById<TextView>(R.id.bluetooth_update_version_text)
            .text = (activity.getString(R.string.setting_firmware_update_version) + "V" + version)
    }

}
