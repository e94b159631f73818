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
import androidx.transition.ViewGroupUtilsApi14
import app.ui.dialog.builder.TipVolBuilderCancelClickListener
import app.ui.dialog.builder.TipVolBuilderClickListener
import com.dorritro.btmobile.lib.R

/**
 * 提示信息弹窗
 *
 */
class TipVolDialog(context: Context, theme: Int) : Dialog(context, theme) {
    /**
     * This is set by Builder.create(). Reading it before create() runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var messageText: TextView
    /**
     * Helper class for creating a custom dialog
     */
    class Builder(private val context: Context) {
        private var title: String? = null
        private var message: String? = null
        private var confirmText: String? = null
        private var confirmListener: OnClickListener? = null
        private var cancelListener: OnClickListener? = null
        private var dialog: TipVolDialog? = null
        private var icon: ImageView? = null
        private var titleText: TextView? = null
        private var confirmButton: TextView? = null
        private var cancelButton: TextView? = null

        /**
         * Repeated calls return the same TipVolDialog instance. Each call inflates a new layout
         * and assigns a new messageText on it.
         */
        fun create(): TipVolDialog {
            if (dialog == null) {
                dialog = TipVolDialog(context, R.style.InfoDialog)
            }
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val layout = inflater.inflate(R.layout.dialog_tip, null)
            icon = layout.findViewById(R.id.dialog_tip_img)
            titleText = layout.findViewById(R.id.dialog_tip_title_text)
            dialog!!.messageText = layout.findViewById(R.id.dialog_tip_msg_text)
            confirmButton = layout.findViewById(R.id.dialog_tip_success_btn)
            cancelButton = layout.findViewById(R.id.dialog_tip_cancel_btn)
            dialog!!.addContentView(
                    layout,
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            )
            val params= dialog!!.window!!.attributes
            if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // The width depends on orientation. It is 90% of ViewGroupUtilsApi14.o() in
                // portrait and 35% in landscape. For example, 1000 gives 900 or 350.
                params.width = (ViewGroupUtilsApi14.o() * 0.9).toInt()
            } else {
                params.width = (ViewGroupUtilsApi14.o() * 0.35).toInt()
            }
            dialog!!.window!!.attributes =params
            // Touching outside never dismisses this dialog.
            dialog!!.setCanceledOnTouchOutside(false)
            confirmButton!!.setOnClickListener(TipVolBuilderClickListener(this))
            cancelButton!!.setOnClickListener(TipVolBuilderCancelClickListener(this))
            // Here, message sets the confirm button's label, and confirmText sets the cancel
            // button's label. A null message keeps the label from the layout.
            if (message != null) {
                 confirmButton!!.text = message
            }
            if (!TextUtils.isEmpty(confirmText)) {
                cancelButton!!.visibility = View.VISIBLE
                cancelButton!!.text = confirmText
            } else {
                // no cancel text: hide the cancel button
                cancelButton!!.visibility = View.GONE
                cancelButton!!.text =""
            }
            icon?.visibility = View.GONE
            // The title view is always hidden. The title string is shown in messageText instead,
            // and a null title hides messageText as well.
            titleText?.visibility = View.GONE
            if (title != null) {
                dialog!!.messageText.visibility = View.VISIBLE
                dialog!!.messageText.setText(title, TextView.BufferType.NORMAL)
            }else {
                dialog!!.messageText.visibility = View.GONE
            }
            dialog!!.setContentView(layout)
            return dialog!!
        }

    }

    interface OnClickListener {
        fun onClick(dialog: DialogInterface?)
    }
}
