/*
 * Dismisses the activity's progress hud when the tip is confirmed; step selections stay as they
 * were.
 */
package com.dorritro.module.battery.module.batterytest

import android.content.DialogInterface
import com.dorritro.btmobile.lib.widget.dialog.TipDialog

/** Confirms a device error or timeout tip; the dialog closes and the user may choose and start again. */
class TipConfirmListener(private val activity: BatteryTestChooseActivity) : TipDialog.OnClickListener {
    override fun onClick(dialog: DialogInterface) {
        activity.dismissProgressHud()
    }
}
