/*
 * Empties the email field and focuses it; focusability is enabled first because requestFocus fails
 * on a view that cannot take focus.
 */
package app.ui.listeners.login

import android.view.View
import com.dorritro.btmobile.ui.widget.LoginEmailEditView

class LoginEmailClearListener(
  private val view: LoginEmailEditView
) : View.OnClickListener {
  override fun onClick(v: View?) {
    view.contentEdit.setText("")
    view.contentEdit.isFocusable = true;
    view.contentEdit.isFocusableInTouchMode = true;
    view.contentEdit.requestFocus()
  }
}
