/*
 * Handles confirm on the 13.3-15 V tip. The testing progress HUD is shown first, and then the
 * chooser's submitSelection runs, so the HUD is already up while the test request goes out.
 */
package com.dorritro.module.battery.module.batterytest

import android.content.DialogInterface
import com.dorritro.btmobile.lib.widget.dialog.TipDialog

/** 13.3-15 V (surface charge): test anyway. */
class VoltageLittleHighConfirmListener(private val activity: BatteryTestChooseActivity) : TipDialog.OnClickListener {
    override fun onClick(dialog: DialogInterface) {
        activity.showProgressHud("Testing...")
        activity.submitSelection()
    }
}
