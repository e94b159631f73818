/*
 * A voltage-dialog click listener that closes the given ChargingTestChooseActivity whenever its
 * button is pressed.
 */
package com.dorritro.module.battery.module.chargingtest

import android.content.DialogInterface
import com.dorritro.btmobile.lib.widget.dialog.TipVolDialog

class UpdateVolTipListener(private val activity: ChargingTestChooseActivity) : TipVolDialog.OnClickListener {
    override fun onClick(dialog: DialogInterface) {
        activity.finish()
    }

}
