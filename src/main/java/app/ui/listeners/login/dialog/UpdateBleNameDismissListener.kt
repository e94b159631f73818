package app.ui.listeners.login.dialog

import android.view.View
import com.dorritro.btmobile.ui.widget.dialog.UpdateBleNameDialog

class UpdateBleNameDismissListener(
  private val builder: UpdateBleNameDialog.Builder
) : View.OnClickListener {
  override fun onClick(v: View?) {
    // The builder's dialog must already exist when this is clicked.
    builder.dialog!!.dismiss()
  }
}
