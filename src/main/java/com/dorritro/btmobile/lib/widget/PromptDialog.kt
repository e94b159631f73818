/*
 * Wraps a plain Dialog that holds the prompt layout, 80% of the display width wide, with chained
 * setters for the message and the confirm button. build() must run first, because it inflates the
 * layout, finds the title, content and button views and creates the dialog. Every other method
 * dereferences those fields with !!, so calling them before build() throws a NullPointerException.
 * show() makes the title and content visible when showTitle is set, then shows the dialog.
 */
package com.dorritro.btmobile.lib.widget

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import app.ui.dialog.PromptDialogClickListener
import com.dorritro.btmobile.lib.R

/**
 * 自定义提示弹窗
 *
 */
class PromptDialog(private val context: Context) {

    /**
     * Read once at construction, and build() takes its width from it.
     */
    private val display: Display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay

    var dialog: Dialog? = null
    var titleText: TextView? = null
    private var contentText: TextView? = null
    private var confirmButton: Button? = null
    private var cancelButton: Button? = null
    private var showTitle: Boolean = true

    @SuppressLint("InflateParams")
    fun build(): PromptDialog {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_prompt, null)
        titleText = view.findViewById(R.id.prompt_dialog_title)
        contentText = view.findViewById(R.id.prompt_dialog_content)
        confirmButton = view.findViewById(R.id.prompt_dialog_button)
        cancelButton = view.findViewById(R.id.prompt_dialog_cancel_button)
        // Both start hidden. show() reveals only the content view, so the cancel button stays
        // hidden.
        contentText!!.visibility = View.GONE
        cancelButton!!.visibility = View.GONE

        dialog = Dialog(context, R.style.AlertDialogStyle)
        dialog!!.setContentView(view)

        val dialogWindow = dialog!!.window
        val lp = dialogWindow!!.attributes
        // 80% of the display width, truncated toward zero, so a 1080-pixel display gives 864.
        lp.width = (display.width * 0.8).toInt()
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        return this
    }

    fun setContent(content: String): PromptDialog {
        showTitle = true
        // An empty string leaves the layout's own text in place.
        if ("" != content) {
            contentText!!.text = content
        }
        return this
    }

    fun setConfirmButton(text: String, listener: View.OnClickListener?): PromptDialog {
        // As with the content, an empty label keeps the button's layout text.
        if ("" != text) {
            confirmButton!!.text = text
        }
        // the click handler runs the caller's listener, then closes the dialog
        confirmButton!!.setOnClickListener(PromptDialogClickListener(listener, this))
        return this
    }

    fun show() {
        if (showTitle) titleText!!.visibility = View.VISIBLE
        if (showTitle) contentText!!.visibility = View.VISIBLE
        dialog!!.show()
    }
}
