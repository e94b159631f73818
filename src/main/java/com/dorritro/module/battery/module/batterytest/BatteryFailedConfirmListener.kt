/*
 * Finishes the chooser activity as soon as the failed-test dialog is confirmed.
 */
package com.dorritro.module.battery.module.batterytest

import android.content.DialogInterface
import com.dorritro.btmobile.lib.widget.dialog.TipDialog

/** "CCA 0": the test failed; the chooser closes, as the cranking chooser's error dialog does. */
class BatteryFailedConfirmListener(private val activity: BatteryTestChooseActivity) : TipDialog.OnClickListener {
    override fun onClick(dialog: DialogInterface) {
        activity.finish()
    }
}
