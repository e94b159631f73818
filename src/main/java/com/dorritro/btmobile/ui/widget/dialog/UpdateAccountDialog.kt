/*
 * Declares the dialog type and a Builder that only holds references to its context, listener,
 * dialog, field and buttons, all null until assigned. Also declares a listener that receives the
 * dialog together with the entered name.
 */
package com.dorritro.btmobile.ui.widget.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.widget.EditText
import android.widget.TextView

/**
 * A dialog with one name field and confirm/cancel buttons; the caller inflates the layout into it through the
 * Builder and wires the buttons.
 */
class UpdateAccountDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    class Builder(val context: Context?) {
        var listener: OnClickListener? = null
        var dialog: Dialog? = null
        var editText: EditText? = null
        var successBtn: TextView? = null
        var cancelBtn: TextView? = null
    }

    interface OnClickListener {
        fun onClick(dialog: DialogInterface, name: String)
    }
}
