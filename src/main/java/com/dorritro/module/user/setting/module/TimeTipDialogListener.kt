/*
 * Gives TipDialog an OnClickListener whose onClick takes no action on the dialog.
 */
package com.dorritro.module.user.setting.module

import android.content.DialogInterface

import com.dorritro.btmobile.lib.widget.dialog.TipDialog

class TimeTipDialogListener : TipDialog.OnClickListener {
    override fun onClick(dialog: DialogInterface) {
    }
}
