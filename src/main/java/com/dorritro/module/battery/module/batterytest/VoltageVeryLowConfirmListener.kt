/*
 * Handles confirm on the below-8 V tip the same way as above 15 V: it finishes the chooser
 * activity passed in at construction.
 */
package com.dorritro.module.battery.module.batterytest

import android.content.DialogInterface
import com.dorritro.btmobile.lib.widget.dialog.TipDialog

/** Below 8 V no test can run: the chooser closes. */
class VoltageVeryLowConfirmListener(private val activity: BatteryTestChooseActivity) : TipDialog.OnClickListener {
    override fun onClick(dialog: DialogInterface) {
        activity.finish()
    }
}
