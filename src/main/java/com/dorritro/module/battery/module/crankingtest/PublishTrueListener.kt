/*
 * On a TipDialog click, passes the activity view model's own crankingBean to its publishResult
 * method together with true.
 */
package com.dorritro.module.battery.module.crankingtest

import android.content.DialogInterface
import com.dorritro.btmobile.lib.widget.dialog.TipDialog

class PublishTrueListener(private val activity: CrankingTestChooseActivity) : TipDialog.OnClickListener {
    override fun onClick(dialog: DialogInterface) {
        val model = activity.viewModel
        model.publishResult(model.crankingBean, true)
    }
}
