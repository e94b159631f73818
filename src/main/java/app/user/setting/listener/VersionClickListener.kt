/*
 * Counts taps on the version item in versionTapCount; from 0, ten taps raise it to 10, and the
 * eleventh resets it and calls LMS activityEnv.
 */
package app.user.setting.listener

import android.view.View
import com.dorritro.lms.sdk.LMS
import com.dorritro.module.user.setting.module.VersionActivity

class VersionClickListener constructor(private val activity: VersionActivity) : View.OnClickListener {

  override fun onClick(v: View?) {
       activity.run {
         if (versionTapCount == 10) {
            versionTapCount = 0
            LMS.getInstance().activityEnv()
          } else {
            versionTapCount++
          }
        }
  }
}
