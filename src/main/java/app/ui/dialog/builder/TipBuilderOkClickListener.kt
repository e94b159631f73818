/*
 * Confirm-button listener: dismisses the TipDialog builder's dialog, then passes that dialog to
 * its optional confirmListener, if set.
 */
package app.ui.dialog.builder

import android.view.View
import com.dorritro.btmobile.lib.widget.dialog.TipDialog

class TipBuilderOkClickListener(
    private val builder: TipDialog.Builder
): View.OnClickListener {

    override fun onClick(v: View?) {
        builder.apply {
            dialog!!.dismiss()
            confirmListener?.onClick(dialog!!)
        }
    }

}
