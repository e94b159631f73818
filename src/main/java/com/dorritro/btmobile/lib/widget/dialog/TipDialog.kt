/*
 * Builds a tip dialog with an optional title, a scrollable optional message, a confirm button and
 * an optional cancel button. Setters on Builder store text and listeners. create() inflates
 * dialog_tip, sizes the window to 75% of the screen width and wires both buttons to listener
 * classes that receive the builder. It then shows or hides each view from the stored state. The
 * cancel button and its divider appear only when cancelText is non-empty. The confirm button is
 * hidden only after setConfirmVisible(false).
 */
package com.dorritro.btmobile.lib.widget.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.ui.dialog.builder.TipBuilderCancelClickListener
import app.ui.dialog.builder.TipBuilderOkClickListener
import com.blankj.utilcode.util.ScreenUtils
import com.dorritro.btmobile.lib.R

/**
 * 提示信息弹窗
 *
 */
class TipDialog(context: Context, theme: Int) : Dialog(context, theme) {
    /**
     * Helper class for creating a custom dialog
     */
    class Builder(val context: Context) {
        private var title: String? = null
        /**
         * Public, as are cancelable, both listeners and dialog, so code handed this builder can
         * read them.
         */
        var message: String? = null
        private var confirmText: String? = null
        private var cancelText: String? = null
        var cancelable: Boolean = true
        var confirmListener: OnClickListener? = null
        var cancelListener: OnClickListener? = null
        var dialog: TipDialog? = null
        private var icon: ImageView? = null
        private var titleText: TextView? = null
        private var messageText: TextView? = null
        private var confirmButton: TextView? = null
        private var cancelButton: TextView? = null
        private var divider: View? = null
        /**
         * Nullable, but only ever assigned a Boolean, so the !! in create() does not fail.
         */
        private var confirmVisible:Boolean? = true

        fun setTitle( resId: Int): Builder {
            title = context.getString(resId)
            return this
        }

        fun setTitle( title: String): Builder {
            this.title = title
            return this
        }

        fun setMessage( resId: Int): Builder {
            message = context.getString(resId)
            return this
        }

        @JvmOverloads
        fun setMessage( message: String): Builder {
            this.message = message
            return this
        }

        /**
         * Takes the cancel text from a resource and installs an empty listener in place of any
         * earlier one.
         */
        fun setCancelListener( resId: Int): Builder{
            val cancelText = context.getString(resId)
            setCancelButton(cancelText, object : OnClickListener {
                override fun onClick(dialog: DialogInterface) {
                }

            })
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder {
            this.cancelable = cancelable
            return this
        }

        /** Outside taps and the back key share the one cancelable flag (see create). */
        fun setCanceledOnTouchOutside(cancel: Boolean): Builder {
            return setCancelable(cancel)
        }

        fun setConfirmVisible(visible: Boolean): Builder {
            confirmVisible = visible
            return this
        }

        /**
         * With the default argument, cancelListener becomes null.
         */
        fun setCancelListener(text: String, listener: OnClickListener? = null): Builder {
            return setCancelButton(text, listener)
        }

        /**
         * Same as setCancelListener(resId): the text comes from the resource and the listener does
         * nothing.
         */
        fun setCancelButton(resId: Int): Builder {
            return setCancelListener(resId)
        }

        fun setCancelButton( text: String, listener: OnClickListener?): Builder {
            cancelText = text
            cancelListener = listener
            return this
        }

        fun setConfirmButton( text: String, listener: OnClickListener?): Builder {
            confirmText = text
            confirmListener = listener
            return this
        }

        fun create(): TipDialog {
            // Reused across create() calls, so repeated calls fill the same dialog with a new
            // layout.
            if (dialog == null) {
                dialog = TipDialog(context, R.style.InfoDialog)
            }
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val layout = inflater.inflate(R.layout.dialog_tip, null)
            icon = layout.findViewById(R.id.dialog_tip_img)
            titleText = layout.findViewById(R.id.dialog_tip_title_text)
            messageText = layout.findViewById(R.id.dialog_tip_msg_text)
            confirmButton = layout.findViewById(R.id.dialog_tip_success_btn)
            cancelButton = layout.findViewById(R.id.dialog_tip_cancel_btn)
            divider=layout.findViewById(R.id.dialog_tip_line2)
            dialog!!.addContentView(
                    layout,
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            )
            val params= dialog!!.window!!.attributes
            // The width is 75% of the screen width. For example, 1080 gives 810.
            params.width = (ScreenUtils.getScreenWidth() * 0.75).toInt()
            dialog!!.window!!.attributes =params
            // This sets outside-touch cancelling. The back-key flag is applied from the same value
            // near the end of create().
            dialog!!.setCanceledOnTouchOutside(cancelable)
            confirmButton!!.setOnClickListener(TipBuilderOkClickListener(this))
            cancelButton!!.setOnClickListener(TipBuilderCancelClickListener(this))
            // Lets the message text scroll when it is longer than its view.
            messageText?.movementMethod = ScrollingMovementMethod.getInstance()
            // A null confirmText keeps the layout's default button text.
            if (confirmText != null) {
                 confirmButton!!.text = confirmText
            }
            // isEmpty treats null and "" alike, so setCancelButton("", listener) still hides the
            // button.
            if (!TextUtils.isEmpty(cancelText)) {
                cancelButton!!.visibility = View.VISIBLE
                divider!!.visibility =View.VISIBLE
                cancelButton!!.text = cancelText
            } else {
                // no cancel text: hide the cancel button and its divider
                cancelButton!!.visibility = View.GONE
                divider!!.visibility =View.GONE
                cancelButton!!.text =""
            }
            // Only hides the button. A true value leaves the confirm button as inflated.
            if (!confirmVisible!!) {
                confirmButton!!.visibility = View.GONE
            }
            // The icon is hidden in every case.
            icon?.visibility = View.GONE
            if (title != null) {
                titleText?.visibility = View.VISIBLE
                titleText?.setText(title, TextView.BufferType.NORMAL)
            }else{
                titleText?.visibility = View.GONE
            }

            // An empty message still shows an empty view, and only null hides it.
            if (message != null) {
                messageText?.visibility = View.VISIBLE
                messageText?.setText(message, TextView.BufferType.NORMAL)
            }else {
                messageText?.visibility = View.GONE
            }
            dialog!!.setCancelable(cancelable)
            // Makes the layout the only content, replacing the copy added by addContentView.
            dialog!!.setContentView(layout)
            return dialog!!
        }

    }

    fun interface OnClickListener {
        fun onClick(dialog: DialogInterface)
    }
}
