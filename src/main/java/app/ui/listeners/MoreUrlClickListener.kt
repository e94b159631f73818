/*
 * Toasts the activity's current message, which the browser's page listener sets to the selected
 * image's entry.
 */
package app.ui.listeners

import android.view.View
import com.dorritro.btmobile.lib.widget.ToastTools
import com.dorritro.btmobile.ui.PreviewActivity

class MoreUrlClickListener(
  private val activity: PreviewActivity
) : View.OnClickListener {
  override fun onClick(v: View?) {
    ToastTools.showToast(activity, "click more url:" + activity.message)
  }
}
