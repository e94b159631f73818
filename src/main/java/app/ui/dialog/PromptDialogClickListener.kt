/*
 * Click listener that first passes the click to an optional wrapped listener, then dismisses the
 * PromptDialog's dialog in every case.
 */
package app.ui.dialog

import android.view.View
import com.dorritro.btmobile.lib.widget.PromptDialog

class PromptDialogClickListener(
    private val listener: View.OnClickListener?,
    private val dialog: PromptDialog,
): View.OnClickListener {
    override fun onClick(v: View?) {
        listener?.onClick(v)
        dialog.dialog!!.dismiss()
    }
}
