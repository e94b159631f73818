/*
 * When the tip dialog is confirmed, opens the upgrade dialog in the given activity and binds its
 * progress and content text. It then shows progress at 0% and asks the view model for the download
 * URL.
 */
package com.dorritro.module.user.setting.module

import android.content.DialogInterface
import android.view.View
import com.dorritro.btmobile.lib.widget.dialog.TipDialog
import com.dorritro.module.user.R
import com.dorritro.module.user.setting.util.DialogUtils

class UpgradeTipConfirmListener(val activity: BluetoothUpgradeActivity) : TipDialog.OnClickListener {
    override fun onClick(dialog: DialogInterface) {
        //开始蓝牙升级程序
        activity.setViewUpgrade(DialogUtils.ShowUpgradeDialog(activity))
        activity.progressText = activity.upgradeView!!.findViewById(R.id.tv_progress)
        activity.contentText = activity.upgradeView!!.findViewById(R.id.tv_upgrade_content)
        activity.progressText!!.text = "${BluetoothUpgradeActivity.initialState}%"
        activity.progressText!!.visibility = View.VISIBLE

        activity.viewModel.requestDownloadUrl()
    }
}
