/*
 * Closes the builder's dialog without reading the input or calling the listener; the dialog must
 * already exist.
 */
package app.ui.listeners.login.dialog

import android.view.View
import com.dorritro.btmobile.ui.widget.dialog.UpdateAccountDialog

class UpdateBleNameDismissListener(
  private val builder: UpdateAccountDialog.Builder
) : View.OnClickListener {
  override fun onClick(v: View?) {
    builder.dialog!!.dismiss()
  }
}
