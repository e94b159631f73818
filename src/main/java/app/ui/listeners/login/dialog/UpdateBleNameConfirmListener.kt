/*
 * Checks the BLE name typed into the dialog, hands it to the builder's listener, then closes the
 * dialog; without a listener, clicks do nothing.
 */
package app.ui.listeners.login.dialog

import android.view.View
import com.dorritro.btmobile.lib.widget.ToastTools
import com.dorritro.btmobile.ui.R
import com.dorritro.btmobile.ui.widget.dialog.UpdateAccountDialog

class UpdateBleNameConfirmListener(
  private val builder: UpdateAccountDialog.Builder
) : View.OnClickListener {
  override fun onClick(v: View?) {
    if (builder.listener != null) {
      // Trimming drops spaces and control characters, so blank input shows a toast and keeps the
      // dialog open.
      val name = builder.editText!!.text.toString().trim { it <= ' ' }
      if (name.isEmpty()) {
        ToastTools.showToast(builder.context!!, builder.context!!.getString(R.string.ui_fill_in_the_complete))
        return
      }
      builder.listener!!.onClick(builder.dialog!!, name)
      builder.dialog!!.dismiss()
    }
  }
}
