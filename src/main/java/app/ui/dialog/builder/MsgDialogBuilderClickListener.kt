/*
 * Click listener that dismisses the builder's dialog first, then hands that same dialog to the
 * builder's optional listener.
 */
package app.ui.dialog.builder

import android.view.View
import com.dorritro.btmobile.lib.widget.dialog.MsgDialog

class MsgDialogBuilderClickListener(
    private val builder: MsgDialog.Builder
): View.OnClickListener {

    override fun onClick(v: View?) {
        builder.apply {
            dialog!!.dismiss()
            listener?.onClick(dialog!!)
        }
    }

}
