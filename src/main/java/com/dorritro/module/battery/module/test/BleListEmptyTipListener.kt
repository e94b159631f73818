/*
 * Implements TipDialog.OnClickListener with an empty onClick, so a click runs no code of its own.
 */
package com.dorritro.module.battery.module.test

import android.content.DialogInterface

import com.dorritro.btmobile.lib.widget.dialog.TipDialog

class BleListEmptyTipListener :TipDialog.OnClickListener {
    override fun onClick(dialog: DialogInterface) {
        //无操作
    }
}
