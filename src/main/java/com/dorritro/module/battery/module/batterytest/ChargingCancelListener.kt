/*
 * Opens the report with the entity exactly as received, leaving its test status untouched.
 */
package com.dorritro.module.battery.module.batterytest

import android.content.DialogInterface
import com.dorritro.btmobile.lib.db.ReportEntity
import com.dorritro.btmobile.lib.widget.dialog.TipDialog

/** "Not charging": the result keeps status 5. */
class ChargingCancelListener(private val entity: ReportEntity, private val activity: BatteryTestChooseActivity) : TipDialog.OnClickListener {
    override fun onClick(dialog: DialogInterface) {
        activity.showReport(entity)
    }
}
