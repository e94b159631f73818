/*
 * A tip-dialog button listener that finishes the given upgrade activity when clicked.
 */
package com.dorritro.module.user.setting.module

import android.content.DialogInterface
import com.dorritro.btmobile.lib.widget.dialog.TipDialog

class UpgradeTipFinishListener(val activity: BluetoothUpgradeActivity) : TipDialog.OnClickListener {
    override fun onClick(dialog: DialogInterface) {
        activity.finish()
    }
}
