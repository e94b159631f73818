/*
 * Builds a tip dialog on the dialog_tip layout that shows one line of text, a confirm button and
 * an optional cancel button, but never the title view or icon. create() inflates the layout,
 * stores its message view in the dialog's messageText and sizes the window by orientation. It then
 * wires the buttons to listener classes that receive the builder and fills the views from the
 * builder's fields. messageText is lateinit, so it must not be read on a TipVolDialog before
 * create() has run on it. Outside touches never cancel this dialog.
 */
package com.dorritro.btmobile.lib.widget.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.ui.dialog.builder.TipVolBuilderCancelClickListener
import app.ui.dialog.builder.TipVolBuilderClickListener
import com.blankj.utilcode.util.ScreenUtils
import com.dorritro.btmobile.lib.R

/**
 * 提示信息弹窗
 *
 */
class TipVolDialog(context: Context, theme: Int) : Dialog(context, theme) {
    /**
     * Held on the dialog rather than the builder and assigned only in create(). Reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var messageText: TextView
    /**
     * Helper class for creating a custom dialog
     */
    class Builder(val context: Context) {
        /**
         * Public, so title and confirmText can be set directly. A non-null title wins over the
         * message in create().
         */
        var title: String? = null
        private var message: String? = null
        var confirmText: String? = null
        private var cancelText: String? = null
        var confirmListener: OnClickListener? = null
        var cancelListener: OnClickListener? = null
        var dialog: TipVolDialog? = null
        private var icon: ImageView? = null
        private var titleText: TextView? = null
        private var confirmButton: TextView? = null
        private var cancelButton: TextView? = null

        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        /**
         * Stores only the cancel text from the resource. cancelListener keeps its current value.
         */
        fun setCancelListener(resId: Int): Builder {
            cancelText = context.getString(resId)
            return this
        }

        fun setConfirmButton(text: String, listener: OnClickListener?): Builder {
            confirmText = text
            confirmListener = listener
            return this
        }

        fun create(): TipVolDialog {
            // One dialog per builder, and later create() calls refill it.
            if (dialog == null) {
                dialog = TipVolDialog(context, R.style.InfoDialog)
            }
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val layout = inflater.inflate(R.layout.dialog_tip, null)
            icon = layout.findViewById(R.id.dialog_tip_img)
            titleText = layout.findViewById(R.id.dialog_tip_title_text)
            // Assigned before any use of messageText below, as the lateinit field requires.
            dialog!!.messageText = layout.findViewById(R.id.dialog_tip_msg_text)
            confirmButton = layout.findViewById(R.id.dialog_tip_success_btn)
            cancelButton = layout.findViewById(R.id.dialog_tip_cancel_btn)
            dialog!!.addContentView(
                    layout,
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            )
            val params= dialog!!.window!!.attributes
            if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // The width depends on orientation. It is 90% of the screen width in
                // portrait and 35% in landscape. For example, 1000 gives 900 or 350.
                params.width = (ScreenUtils.getScreenWidth() * 0.9).toInt()
            } else {
                params.width = (ScreenUtils.getScreenWidth() * 0.35).toInt()
            }
            dialog!!.window!!.attributes =params
            dialog!!.setCanceledOnTouchOutside(false)
            confirmButton!!.setOnClickListener(TipVolBuilderClickListener(this))
            cancelButton!!.setOnClickListener(TipVolBuilderCancelClickListener(this))
            // A null confirmText keeps the layout's default button text.
            if (confirmText != null) {
                 confirmButton!!.text = confirmText
            }
            // Empty or null text hides the cancel button. The divider view is left as the layout
            // sets it.
            if (!TextUtils.isEmpty(cancelText)) {
                cancelButton!!.visibility = View.VISIBLE
                cancelButton!!.text = cancelText
            } else {
                // no cancel text: hide the cancel button
                cancelButton!!.visibility = View.GONE
                cancelButton!!.text =""
            }
            icon?.visibility = View.GONE
            // The title view is always hidden. The title (else the message) is shown in
            // messageText instead, and with neither messageText is hidden as well.
            titleText?.visibility = View.GONE
            if (title != null || message != null) {
                dialog!!.messageText.visibility = View.VISIBLE
                dialog!!.messageText.setText(title ?: message, TextView.BufferType.NORMAL)
            }else {
                dialog!!.messageText.visibility = View.GONE
            }
            // Makes the layout the only content, replacing the copy added by addContentView.
            dialog!!.setContentView(layout)
            return dialog!!
        }

    }

    interface OnClickListener {
        fun onClick(dialog: DialogInterface)
    }
}
