/*
 * Marks the report as status 4 and opens the result screen with it.
 */
package com.dorritro.module.battery.module.batterytest

import android.content.DialogInterface
import com.dorritro.btmobile.lib.db.ReportEntity
import com.dorritro.btmobile.lib.widget.dialog.TipDialog

/** "Yes, it is charging": the result shows as status 4, which shares its text with status 2. */
class ChargingConfirmListener(private val activity: BatteryTestChooseActivity, private val entity: ReportEntity) : TipDialog.OnClickListener {
    override fun onClick(dialog: DialogInterface) {
        // Must be set before showReport, which copies the status into the result it sends.
        entity.battery_test_status = 4
        activity.showReport(entity)
    }
}
