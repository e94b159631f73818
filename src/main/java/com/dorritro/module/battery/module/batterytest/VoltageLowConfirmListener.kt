/*
 * Handles confirm on the 8-12 V tip with the same two calls as the 13.3-15 V confirm. It shows the
 * testing HUD on the chooser and then submits the chooser's current selection.
 */
package com.dorritro.module.battery.module.batterytest

import android.content.DialogInterface
import com.dorritro.btmobile.lib.widget.dialog.TipDialog

/** 8-12 V: test anyway. */
class VoltageLowConfirmListener(private val activity: BatteryTestChooseActivity) : TipDialog.OnClickListener {
    override fun onClick(dialog: DialogInterface) {
        activity.showProgressHud("Testing...")
        activity.submitSelection()
    }
}
