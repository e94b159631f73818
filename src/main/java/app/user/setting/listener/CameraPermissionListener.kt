/*
 * A click handler that runs the feedback screen's camera permission check with the activity's own
 * permission list, listener and tip text, then closes the dialog that offered it.
 */
package app.user.setting.listener

import android.view.View
import com.dorritro.lms.sdk.utils.PermissionsUtils
import com.dorritro.lms.sdk.weiget.LmsChooseDialog
import com.dorritro.module.user.R
import com.dorritro.module.user.setting.module.FeedbackActivity

class CameraPermissionListener constructor(val activity: FeedbackActivity,val dialog:LmsChooseDialog) : View.OnClickListener {

  override fun onClick(v: View?) {
    PermissionsUtils.getInstance().checkPermissions(
        activity,
        activity.cameraPermissions,
            activity.cameraListener,
        activity.getString(R.string.lms_camera_permission_tips)
      )

    dialog.dismiss()
  }
}
