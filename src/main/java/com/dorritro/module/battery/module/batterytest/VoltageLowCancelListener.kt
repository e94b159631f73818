/*
 * Gives the cancel button of the 8-12 V tip a click handler with an empty body, so the chooser
 * stays open and its selection is left as it was.
 */
package com.dorritro.module.battery.module.batterytest

import android.content.DialogInterface
import com.dorritro.btmobile.lib.widget.dialog.TipDialog

/** 8-12 V, cancel: no test; the dialog closes. */
class VoltageLowCancelListener(private val activity: BatteryTestChooseActivity) : TipDialog.OnClickListener {
    override fun onClick(dialog: DialogInterface) {
    }
}
