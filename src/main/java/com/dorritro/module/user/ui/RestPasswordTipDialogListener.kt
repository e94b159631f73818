/*
 * TipDialog click listener that takes no action when the dialog reports a click.
 */
package com.dorritro.module.user.ui

import android.content.DialogInterface
import com.dorritro.btmobile.lib.widget.dialog.TipDialog

class RestPasswordTipDialogListener : TipDialog.OnClickListener {
    override fun onClick(dialog: DialogInterface) {
    }
}
