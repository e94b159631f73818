/*
 * Drives the firmware upgrade screen from UpdatePackageBean events by branching on bean.action.
 * Codes 100 and 200 only log, and 100 also stamps activity.lastUpdateTime. Code 301 shows the
 * checking state, 302 shows success and the new version, and 400, 60312, 1001 and -1 handle
 * failures or a confirmation prompt. Each branch from 302 on first dismisses any
 * DialogUtils.alertDialog, so a leftover dialog does not stay over the result. Any action not
 * listed is ignored.
 */
package app.user.setting.listener

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import com.dorritro.btmobile.lib.bean.livedata.UpdatePackageBean
import com.dorritro.btmobile.lib.widget.ToastTools
import com.dorritro.btmobile.lib.widget.dialog.MsgDialog
import com.dorritro.btmobile.lib.widget.dialog.TipDialog
import com.dorritro.lms.sdk.utils.StringUtils
import com.dorritro.module.user.R
import com.dorritro.module.user.setting.module.BluetoothUpgradeActivity
import com.dorritro.module.user.setting.module.UpgradeMsgClickListener
import com.dorritro.module.user.setting.module.UpgradeTipConfirmListener
import com.dorritro.module.user.setting.module.UpgradeTipFinishListener
import com.dorritro.module.user.setting.util.DialogUtils

/**
 * 升级内容
 */
class UpdatePackageObserver internal constructor(private val activity: BluetoothUpgradeActivity) :
    Observer<Any> {

    override fun onChanged(t: Any) {
        val bean = t as UpdatePackageBean
        when (bean.action) {
            // 请求升级数据包已发送完成
            200 -> Log.w("123", "请求升级数据包已发送完成")
            // The timestamp set here is read back in the 302 branch to log the total transfer
            // time. If 302 arrives without a prior 100, the time is measured from whatever
            // lastUpdateTime held before.
            100 -> {
                // 请求升级已准备
                Log.w("123", "请求升级已准备")
                // 记录开始时间，校验成功时打印一共用了多长时间
                activity.lastUpdateTime = System.currentTimeMillis()
            }
            // The checking state relabels the button and the content text and hides the percentage
            // text. contentText and progressText must already be set on the activity, or the !!
            // throws.
            301 -> {
                // 校验升级
                Log.w("123", "版本校验")
                activity.findViewById<Button>(R.id.bluetooth_update_btn).setText(R.string.setting_firmware_update_checking)
                activity.contentText!!.setText(R.string.setting_firmware_update_checking)
                activity.progressText!!.visibility = View.GONE
            }
            // Success shows a MsgDialog with the success icon, re-enables the button with its
            // normal label and writes the version from bean.versionInfo. It then hides the button,
            // tip, progress bar and notes, so the screen matches the no-update layout.
            302 -> {
                // 升级校验成功
                Log.w("123", "升级校验成功")
                if (null != DialogUtils.alertDialog) {
                    DialogUtils.alertDialog!!.dismiss()
                }
                val upgradeSuccess = activity.getString(R.string.setting_firmware_update_updating_successful)
                val dialogBuilder = MsgDialog.Builder(activity)
                dialogBuilder.setMessage(upgradeSuccess).setImageResId(com.dorritro.btmobile.lib.R.drawable.ic_tip_success_svg)
                dialogBuilder.create().show()
                activity.findViewById<Button>(R.id.bluetooth_update_btn).isEnabled = true
                activity.findViewById<Button>(R.id.bluetooth_update_btn).text = activity.getString(R.string.setting_firmware_update)
                activity.findViewById<TextView>(R.id.bluetooth_update_tip_text).setText(R.string.setting_firmware_update_latest_version)
                activity.findViewById<TextView>(R.id.bluetooth_update_version_text)
                    .setText(activity.getString(R.string.setting_firmware_update_version) + "V" + bean.versionInfo)
                activity.findViewById<Button>(R.id.bluetooth_update_btn).visibility = View.INVISIBLE

                activity.findViewById<TextView>(R.id.bluetooth_upgrade_tip).visibility = View.INVISIBLE
                activity.findViewById<ProgressBar>(R.id.bluetooth_upgrade_progress).visibility = View.INVISIBLE
                activity.findViewById<TextView>(R.id.bluetooth_update_info_text).visibility = View.GONE
                activity.findViewById<NestedScrollView>(R.id.bluetooth_update_info_lay).visibility = View.GONE
                // This is the elapsed milliseconds since the 100 event. For example, a stamp at
                // 10,000 and verification at 52,500 logs 42500ms.
                val time = System.currentTimeMillis() - activity.lastUpdateTime
                Log.w("123", "send package usage time: $time" + "ms")
            }
            // Failure to get the upgrade information shows an error MsgDialog whose click is
            // handled by UpgradeMsgClickListener. The button state is left as it is.
            400 -> {
                if (null != DialogUtils.alertDialog) {
                    DialogUtils.alertDialog!!.dismiss()
                }
                activity.dismissProgressHud()
                val updateError = activity.getString(R.string.setting_firmware_update_get_information_error)
                val dialogBuilder = MsgDialog.Builder(activity)
                dialogBuilder.setMessage(updateError)
                dialogBuilder.setImageResId(R.drawable.ic_tip_error_svg)
                dialogBuilder.listener = UpgradeMsgClickListener()
                dialogBuilder.create().show()
            }
            // This branch re-enables the button and shows the message that StringUtils maps to
            // 60312 as a toast rather than a dialog.
            60312 -> {
                if (null != DialogUtils.alertDialog) {
                    DialogUtils.alertDialog!!.dismiss()
                }
                activity.findViewById<Button>(R.id.bluetooth_update_btn).isEnabled = true
                activity.findViewById<Button>(R.id.bluetooth_update_btn).text = activity.getString(R.string.setting_firmware_update)
                activity.dismissProgressHud()
                val tipMsg: String = StringUtils.getResString(activity, 60312)
                ToastTools.showToast(activity, tipMsg)
            }
            // Unlike the failure branches, 1001 asks the user to choose through a TipDialog, and
            // the button state is not touched here.
            1001 -> {
                if (null != DialogUtils.alertDialog) {
                    DialogUtils.alertDialog!!.dismiss()
                }
                activity.dismissProgressHud()
                // Confirm runs UpgradeTipConfirmListener and cancel runs UpgradeTipFinishListener;
                // both receive the activity.
                TipDialog.Builder(activity
                )
                    .setMessage(R.string.firmware_update_tip)
                    .setConfirmButton(activity.getString(R.string.app_ok),
                        UpgradeTipConfirmListener(
                            activity
                        )
                    )
                    .setCancelButton(activity.getString(R.string.app_cancel),
                        UpgradeTipFinishListener(
                            activity
                        )
                    )
                    .create().show()
            }
            -1 -> {
                // On upgrade failure, after the error dialog the progress bar is hidden and the
                // button is re-enabled, with the error text as its label.
                if (null != DialogUtils.alertDialog) {
                    DialogUtils.alertDialog!!.dismiss()
                }
                val updateError = activity.getString(R.string.setting_firmware_update_updating_error)
                activity.showErrorDialog(updateError)
                activity.findViewById<ProgressBar>(R.id.bluetooth_upgrade_progress).visibility = View.INVISIBLE
                activity.findViewById<Button>(R.id.bluetooth_update_btn).isEnabled = true
                activity.findViewById<Button>(R.id.bluetooth_update_btn).text = activity.getString(R.string.setting_firmware_update_updating_error)
            }
        }
    }
}
