/*
 * Opens the services agreement by calling the version screen's loadStatement with statement key
 * "21" and the localized agreement title.
 */
package app.user.setting.listener

import android.view.View
import com.dorritro.module.user.R
import com.dorritro.module.user.setting.module.VersionActivity

class ServicesAgreementListener constructor(private val activity: VersionActivity) : View.OnClickListener {

  override fun onClick(v: View?) {
        activity.loadStatement(
      activity,
            "21",
            activity.getString(R.string.user_services_agreement)
    )
  }
}
