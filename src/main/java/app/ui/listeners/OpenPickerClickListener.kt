/*
 * Starts PickerActivity from DemoActivity with a plain explicit intent, with no extras and no
 * result request.
 */
package app.ui.listeners

import android.content.Intent
import android.view.View
import com.dorritro.btmobile.ui.DemoActivity
import com.dorritro.btmobile.ui.PickerActivity

class OpenPickerClickListener(
  private val activity: DemoActivity
) : View.OnClickListener {

  override fun onClick(v: View?) {
    activity.startActivity(Intent(activity, PickerActivity::class.java))
  }
}
