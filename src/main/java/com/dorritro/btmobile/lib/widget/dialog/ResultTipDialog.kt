/*
 * Builds a one-button result dialog with a message and a single button whose text and click action
 * come from setPositiveListener. create() inflates dialog_result_tip and applies the cancelable
 * flag to both the back key and outside touches. It then fills the message and button text and
 * hands the builder to ResultTipBuilderClickListener for button clicks. The dialog instance is
 * created once per builder and reused by later create() calls.
 */
package com.dorritro.btmobile.lib.widget.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.ui.dialog.builder.ResultTipBuilderClickListener
import com.dorritro.btmobile.lib.R

/**
 * 提示信息弹窗
 *
 */
class ResultTipDialog(context: Context, theme: Int) : Dialog(context, theme) {
    class Builder(private val context: Context) {
        private var title: String? = null
        private var content: String? = null
        /**
         * Defaults to true, so the back key and outside touches dismiss the dialog unless this is
         * turned off.
         */
        private var cancelable: Boolean = true
        var listener: OnClickListener? = null
        var dialog: ResultTipDialog? = null
        private var icon: ImageView? = null
        private var titleText: TextView? = null
        private var contentText: TextView? = null
        private var buttonText: TextView? = null
        private var positiveText: String? = null

        fun setCancelable(cancelable: Boolean): Builder {
            this.cancelable = cancelable
            return this
        }

        fun setMessage(message: String): Builder {
            content = message
            return this
        }

        fun setPositiveListener(text: String, listener: () -> Unit): Builder {
            positiveText = text
            // Wraps the no-argument lambda in the fun interface, ignoring the DialogInterface it
            // is given.
            this.listener = OnClickListener { listener() }
            return this
        }

        fun create(): ResultTipDialog {
            if (dialog == null) {
                dialog = ResultTipDialog(context, R.style.InfoDialog)
            }
            val layout = LayoutInflater.from(context).inflate(R.layout.dialog_result_tip, null)
            contentText = layout.findViewById(R.id.dialog_result_tip_content)
            buttonText = layout.findViewById(R.id.dialog_result_tip_btn)
            dialog!!.addContentView(layout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            dialog!!.setCancelable(cancelable)
            dialog!!.setCanceledOnTouchOutside(cancelable)
            // A null message or button text shows as empty, because TextView.setText accepts null.
            contentText!!.text = content
            buttonText!!.text = positiveText
            buttonText!!.setOnClickListener(ResultTipBuilderClickListener(this))
            return dialog!!
        }
    }

    fun interface OnClickListener {
        fun onClick(dialog: DialogInterface?)
    }
}
