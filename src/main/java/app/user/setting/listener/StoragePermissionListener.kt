/*
 * A click handler that runs the feedback screen's storage permission check with the activity's
 * permissions list and photo listener, using the SDK's storage tip string, then closes the choose
 * dialog.
 */
package app.user.setting.listener

import android.view.View
import com.dorritro.lms.sdk.R
import com.dorritro.lms.sdk.utils.PermissionsUtils
import com.dorritro.lms.sdk.weiget.LmsChooseDialog
import com.dorritro.module.user.setting.module.FeedbackActivity

class StoragePermissionListener constructor(private val activity: FeedbackActivity,private val dialog:LmsChooseDialog) : View.OnClickListener {

  override fun onClick(v: View?) {
    PermissionsUtils.getInstance().checkPermissions(
        activity,
        activity.permissions,
            activity.photoListener,
        activity.getString(R.string.lms_storage_permission_tips)
      )

    dialog.dismiss()
  }
}
