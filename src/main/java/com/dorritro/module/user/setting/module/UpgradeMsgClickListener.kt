/*
 * A MsgDialog click listener whose onClick is empty, so clicking runs no code here.
 */
package com.dorritro.module.user.setting.module

import android.content.DialogInterface
import com.dorritro.btmobile.lib.widget.dialog.MsgDialog

class UpgradeMsgClickListener : MsgDialog.OnClickListener {
        override fun onClick(dialog: DialogInterface) {

        }
}
