/*
 * Refreshes the firmware upgrade screen when update info arrives, by comparing the server's
 * firmware version with the one reported by the connected CoreBluetoothLeService. It first hides
 * the progress HUD. It then writes the current version label and switches between an upgrade
 * layout (button, tip and release notes) and a latest-version layout. onChanged must receive an
 * UpdateInfoBean, or the cast throws.
 */
package app.user.setting.listener

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.bean.livedata.UpdateInfoBean
import com.dorritro.btmobile.lib.ble.core.CoreBluetoothLeService
import com.dorritro.btmobile.lib.tools.normalizeVersion
import com.dorritro.module.user.R
import com.dorritro.module.user.setting.module.BluetoothUpgradeActivity

/**
 * 升级信息
 */
class UpdateInfoObserver internal constructor(private val activity: BluetoothUpgradeActivity) :
    Observer<Any> {
    override fun onChanged(t: Any) {
        val bean = t as UpdateInfoBean
        activity.dismissProgressHud()
        // Only a type-3 connection backed by CoreBluetoothLeService is handled. In any other case
        // the method returns with the HUD hidden and the views left untouched.
        if (BaseApplication.instance.bluetoothType != 3 ||
            BaseApplication.instance.bluetoothService !is CoreBluetoothLeService) {
            return
        }
        activity.findViewById<TextView>(R.id.bluetooth_update_tip_text).visibility = View.VISIBLE
        val versionName = (BaseApplication.instance.bluetoothService as CoreBluetoothLeService).versionName
        val currentVersion = normalizeVersion(versionName)
        activity.findViewById<TextView>(R.id.bluetooth_update_version_text).text = activity.getString(R.string.setting_firmware_update_version) + "V" + currentVersion

        val serverVersionStr = bean.versionName
        val localVersionStr = versionName
        var needUpdate = false
        // Both versions are normalized and compared as floats. If either one fails to parse,
        // needUpdate stays false and the latest-version layout is shown. For example, strings that
        // normalize to 2.1 and 2.0 give 2.1 > 2.0, so the upgrade layout appears.
        try {
            val serverVersion = normalizeVersion(serverVersionStr)
            val localVersion = normalizeVersion(localVersionStr)
            needUpdate = serverVersion.toFloat() > localVersion.toFloat()
        } catch (e: Exception) {}

        if (needUpdate) {
            //（升级ui）
            activity.findViewById<Button>(R.id.bluetooth_update_btn).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.bluetooth_upgrade_tip).visibility = View.VISIBLE
            activity.findViewById<NestedScrollView>(R.id.bluetooth_update_info_lay).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.bluetooth_update_tip_text)
                .text = (activity.getString(R.string.setting_firmware_update_uversion) + bean.versionName)
            val updateContent: String = activity.getString(R.string.setting_firmware_update_content) + "\n" + bean.info
            activity.findViewById<TextView>(R.id.bluetooth_update_info_text).text = updateContent
            activity.findViewById<TextView>(R.id.bluetooth_update_info_text).visibility = View.VISIBLE
        } else {
            //最新版本(latest version) ui
            activity.findViewById<Button>(R.id.bluetooth_update_btn).visibility = View.INVISIBLE
            activity.findViewById<TextView>(R.id.bluetooth_upgrade_tip).visibility = View.INVISIBLE
            // GONE here, unlike INVISIBLE for the button and tip, also removes the notes area from
            // the layout.
            activity.findViewById<NestedScrollView>(R.id.bluetooth_update_info_lay).visibility = View.GONE
            activity.findViewById<TextView>(R.id.bluetooth_update_tip_text)
                .setText(R.string.setting_firmware_update_latest_version)
        }
    }

}
