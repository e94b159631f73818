/*
 * Opens the third-party components statement by calling the version screen's loadStatement with
 * statement key "23" and the localized title.
 */
package app.user.setting.listener

import android.view.View
import com.dorritro.module.user.R
import com.dorritro.module.user.setting.module.VersionActivity

class ThirdPartyListener constructor(private val activity: VersionActivity) : View.OnClickListener {

  override fun onClick(v: View?) {
        activity.loadStatement(
      activity,
            "23",
            activity.getString(R.string.third_party_components)
    )
  }
}
