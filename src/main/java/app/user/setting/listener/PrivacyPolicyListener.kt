/*
 * Opens the privacy policy by calling the version screen's loadStatement with statement key "22"
 * and the localized policy title.
 */
package app.user.setting.listener

import android.view.View
import com.dorritro.module.user.R
import com.dorritro.module.user.setting.module.VersionActivity

class PrivacyPolicyListener constructor(private val activity: VersionActivity) : View.OnClickListener {

  override fun onClick(v: View?) {
        activity.loadStatement(
      activity,
            "22",
            activity.getString(R.string.privacy_policy)
    )
  }
}
