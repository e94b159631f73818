package app.user.setting.listener

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import androidx.transition.ViewGroupUtilsApi14
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.UtilsBridge
import com.elvishew.xlog.XLog
import com.luck.picture.lib.utils.DoubleUtils
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.widget.PromptDialog
import com.dorritro.btmobile.lib.widget.ToastTools
import com.dorritro.btmobile.ui.widget.XRadioGroup
import com.dorritro.lms.sdk.LMS
import com.dorritro.lms.sdk.bean.LogFileParamsBean
import com.dorritro.module.user.R
import com.dorritro.module.user.setting.module.FeedbackActivity
import com.dorritro.module.user.setting.module.FeedbackActivitySubmitCallback
import com.dorritro.module.user.setting.util.ButtonDelayUtil
import java.io.File
import java.io.FileOutputStream
import java.util.Date
import java.util.zip.ZipOutputStream

/**
 * Sends feedback. It checks the type and text, then zips today's log and uploads it before the
 * callback reports the result.
 */
class FeedbackSubmitListener constructor(private val activity: FeedbackActivity) : View.OnClickListener {

  override fun onClick(v: View?) {
        // Only acts when isFastClick() returns true; other taps do nothing.
        if (ButtonDelayUtil.isFastClick()) {
      // When this check fails, a prompt is shown and nothing is validated or sent.
      if (!DoubleUtils.K0(activity)) {
        PromptDialog(activity).run {
          build()
          val title = activity.getString(R.string.user_dialog_oops)
          // The title is set only when the string resource is non-empty. Content and confirm
          // button are always set.
          if ("" != title) {
            titleView!!.text = title
          }
          setContent(activity.getString(R.string.network_tip))
          setConfirmButton(activity.getString(R.string.user_confirm), null)
          show()
        }
        return
      }

      // Trimmed first, so text made only of whitespace counts as empty.
      val content = activity.findViewById<EditText>(R.id.setting_feedback_details_edit).text.trim().toString()

      // Stays empty when none of the four listed buttons is checked, which stops the submit below.
      var selectedType: String = ""
      when (activity.findViewById<XRadioGroup>(R.id.setting_feedback_choose_rg).checkedRadioButtonId) {
        R.id.setting_feedback_choose_rb -> selectedType = "FunctionalAdvice"
        R.id.setting_feedback_choose_rb2 -> selectedType = "AbnormalConnection"
        R.id.setting_feedback_choose_rb3 -> selectedType = "AbnormalData"
        R.id.setting_feedback_choose_rb4 -> selectedType = "OtherProblem"
      }

      if (TextUtils.isEmpty(selectedType)) {
        ToastTools.showToast(activity,activity.getString(R.string.setting_select_type_tip).toString())
        return
      }
      if (TextUtils.isEmpty(content)) {
        ToastTools.showToast(activity,activity.getString(R.string.setting_details_nothing).toString())
        return
      }

      activity.showProgressHud(activity.getString(R.string.setting_login_sending))
      // Created after the progress HUD is shown. Every path below ends in onFail, onSuccess or the
      // upload.
      var callback=FeedbackActivitySubmitCallback(selectedType,activity,content)
         //日志处理
      var zipFile: File?=null
      var fromS: Exception?=null
      // Only the current day's log is sent, named as logs_yyyy-MM-dd.log.
      var logFile= File(ViewGroupUtilsApi14.j().getExternalFilesDir("log")!!.absolutePath, "logs_" + TimeUtils.date2String(Date(),"yyyy-MM-dd") + ".log");
      if (logFile.exists()) {
        try {
          val cacheDir = ViewGroupUtilsApi14.j().externalCacheDir!!.absolutePath
          // app version name for the archive name, empty when it cannot be read
          val packageName = ViewGroupUtilsApi14.j().packageName
          val versionName: String? = if (!UtilsBridge.f(packageName)) {
            try {
              val packageInfo: PackageInfo? = ViewGroupUtilsApi14.j().packageManager.getPackageInfo(packageName, 0)
              packageInfo?.versionName
            } catch (e: PackageManager.NameNotFoundException) {
              e.printStackTrace()
              ""
            }
          } else {
            ""
          }
          // The archive name is built as Btmobile_v<versionName>_yyyy-MM-dd_HH:mm:ss.zip.
          zipFile=File(cacheDir,"Btmobile_v"+versionName+"_"+TimeUtils.date2String(Date(),"yyyy-MM-dd_HH:mm:ss")+".zip")
          val zos = ZipOutputStream(FileOutputStream(zipFile))
          try {
            ViewGroupUtilsApi14.O(logFile, "", zos, null)
          } finally {
            // Closing in finally releases the stream even when zipping throws.
            zos.close()
          }
        }catch (e:Exception){
          fromS=e
        }
        if(fromS!=null){
          XLog.e("压缩文件异常: ${fromS?.message}")
          callback.onFail(10001, "")
        }
        // When no archive file was created, failure 10001 is reported with an empty message.
        if(zipFile==null) {
          callback.onFail(10001, "")
        }else{
          var filePath= zipFile?.absolutePath
          var bean=LogFileParamsBean().apply {
            setFilePath(filePath)
            logGenerationTime= TimeUtils.date2String(Date(),"yyyy-MM-dd HH:mm:ss")
            submitUserName= LMS.getInstance().getLocalUserInfo().dorritroId
            sn = DoubleUtils.Z(BaseApplication.getInstance().applicationContext, "sn", "") as String
            otherDescription="Android"
          }
          LMS.getInstance().uploadLogFile(bean,FeedbackUploadCallback2(activity,callback))
        }
      }else{
        // Without today's log the feedback still goes ahead as a success, with no attachment.
        XLog.e("上传文件不存在: ${logFile.path}")
        callback.onSuccess()
      }

    }
  }
}
