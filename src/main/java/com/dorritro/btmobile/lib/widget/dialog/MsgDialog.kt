/*
 * Builds a message dialog with an optional image, optional text and a close icon wired to
 * MsgDialogBuilderClickListener. Callers set the message and image on the Builder, then call
 * create(). create() inflates dialog_msg, sizes the window by orientation, fills or hides each
 * view and returns the dialog. The dialog is kept in the builder, so a second create() reuses the
 * same MsgDialog and inflates a fresh layout into it. Touches outside the dialog do not cancel it.
 */
package com.dorritro.btmobile.lib.widget.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import androidx.annotation.DrawableRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import app.ui.dialog.builder.MsgDialogBuilderClickListener
import com.dorritro.btmobile.lib.R

/**
 * 提示信息弹窗
 *
 */
class MsgDialog(context: Context, theme: Int) : Dialog(context, theme) {
    /**
     * Helper class for creating a custom dialog
     */
    class Builder(private val context: Context) {
        private var message: String? = null
        /**
         * Zero means no image, and create() then hides the image view.
         */
        private var imageRes:Int=0
        /**
         * Not read in this class. It is public like dialog, and create() passes the whole builder
         * to the close click handler.
         */
        var listener: OnClickListener? = null
        var dialog: MsgDialog? = null
        private var imageView: ImageView? = null
        private var messageText: TextView? = null
        private var closeView: ImageView? = null

        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        fun setImageResId(@DrawableRes imageRes: Int): Builder {
            this.imageRes = imageRes
            return this
        }

        fun create(): MsgDialog {
            if (dialog == null) {
                dialog = MsgDialog(context, R.style.InfoDialog)
            }
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val layout = inflater.inflate(R.layout.dialog_msg, null)
            imageView = layout.findViewById(R.id.dialog_msg_img)
            messageText = layout.findViewById(R.id.dialog_msg_text)
            closeView = layout.findViewById(R.id.dialog_msg_close)
            // The layout is first added here, then made the only content by setContentView at the
            // end of create().
            dialog!!.addContentView(layout,ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            )
            val params= dialog!!.window!!.attributes
            if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // The width depends on orientation. It is 90% of the screen width in
                // portrait and 30% in landscape. For example, 1000 gives 900 or 300.
                params.width = (ScreenUtils.getScreenWidth() * 0.9).toInt()
            } else {
                params.width = (ScreenUtils.getScreenWidth() * 0.3).toInt()
            }
            // Written back so that the width change reaches the window.
            dialog!!.window!!.attributes =params
            dialog!!.setCanceledOnTouchOutside(false)
            closeView!!.setOnClickListener(
                    MsgDialogBuilderClickListener(this)
            )
            if (imageRes!=0){
                imageView?.visibility = View.VISIBLE
                imageView?.setImageResource(imageRes)
            }else{
                imageView?.visibility = View.GONE
            }
            // Only a null message hides the text view. An empty string still shows it, blank.
            if (message != null) {
                messageText?.visibility = View.VISIBLE
                messageText?.setText(message, TextView.BufferType.NORMAL)
            }else {
                messageText?.visibility = View.GONE
            }

            dialog!!.setContentView(layout)
            return dialog!!
        }

    }

    interface OnClickListener {
        fun onClick(dialog: DialogInterface)
    }
}
