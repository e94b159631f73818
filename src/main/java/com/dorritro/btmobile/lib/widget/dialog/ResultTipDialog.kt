package com.dorritro.btmobile.lib.widget.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.widget.ImageView
import android.widget.TextView

/**
 * 提示信息弹窗
 *
 */
class ResultTipDialog(context: Context, theme: Int) : Dialog(context, theme) {
    /**
     * This holds the builder state: title and content text, a cancelable flag that defaults to
     * true, a listener, and references to the views.
     */
    class Builder(private val context: Context) {
        private var title: String? = null
        private var content: String? = null
        private var cancelable: Boolean = true
        private var listener: OnClickListener? = null
        private var dialog: ResultTipDialog? = null
        private var icon: ImageView? = null
        private var titleText: TextView? = null
        private var contentText: TextView? = null
        private var buttonText: TextView? = null
    }

    /**
     * The callback receives the dialog the click came from. The parameter may be null.
     */
    interface OnClickListener {
        fun onClick(dialog: DialogInterface?)
    }
}
