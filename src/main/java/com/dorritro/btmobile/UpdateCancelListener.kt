/*
 * Cancel handler for the optional update dialog; onClick is empty and the activity it holds is not
 * touched.
 */
package com.dorritro.btmobile

import android.content.DialogInterface
import com.dorritro.btmobile.lib.widget.dialog.TipDialog

/**
 * 可选更新的取消: the dialog has closed already; the app goes on as it is.
 */
class UpdateCancelListener(private val activity: MainActivity) : TipDialog.OnClickListener {
    override fun onClick(dialog: DialogInterface) {
    }
}
