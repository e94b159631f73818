/*
 * Submits feedback from the feedback screen. It checks the network, reads the chosen type and the
 * typed details, shows a progress indicator, and builds a SubmitResultCallback that carries both.
 * If today's log file exists, it is zipped into the external cache and uploaded through LMS with a
 * LogUploadCallback wrapping that callback. A zip failure goes to the callback's onFail, and a
 * missing log file goes straight to onSuccess. Every validation failure returns before the
 * progress indicator appears.
 */
package app.user.setting.listener

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.ZipUtils
import com.elvishew.xlog.XLog
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.utils.SPUtils
import com.dorritro.btmobile.lib.widget.PromptDialog
import com.dorritro.btmobile.lib.widget.ToastTools
import com.dorritro.btmobile.ui.widget.XRadioGroup
import com.dorritro.lms.sdk.LMS
import com.dorritro.lms.sdk.bean.LogFileParamsBean
import com.dorritro.module.user.R
import com.dorritro.module.user.setting.module.FeedbackActivity
import com.dorritro.module.user.setting.module.SubmitResultCallback
import com.dorritro.module.user.setting.util.ButtonDelayUtil
import java.io.File
import java.util.Date
import kotlin.jvm.internal.Ref

class FeedbackSubmitListener constructor(private val activity: FeedbackActivity) : View.OnClickListener {

  override fun onClick(v: View?) {
        // Work goes ahead only when ButtonDelayUtil.isFastClick returns true; any other tap is
        // dropped silently.
        if (ButtonDelayUtil.isFastClick()) {
      // With no connection, a prompt dialog with a single confirm button is shown and the
      // submission stops.
      if (!NetworkUtils.isConnected()) {
        PromptDialog(activity).run {
          build()
          val title = activity.getString(R.string.user_dialog_oops)
          if ("" != title) {
            titleText!!.text = title
          }
          setContent(activity.getString(R.string.network_tip))
          setConfirmButton(activity.getString(R.string.user_confirm), null)
          show()
        }
        return
      }

      // The details text is trimmed, so input made only of spaces counts as empty in the check
      // below.
      val content = activity.findViewById<EditText>(R.id.setting_feedback_details_edit).text.trim().toString()

      var selectedType: String = ""
      // Each of the four radio buttons maps to a fixed type key; with none checked, selectedType
      // stays empty and the check below stops the submission.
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
      var callback=SubmitResultCallback(Ref.ObjectRef<String?>().apply { element = selectedType },activity,content)
         //日志处理
      var zipFile: File?=null
      var zipError: Exception?=null
      // Only today's log is looked at: the name is logs_ plus the current date in yyyy-MM-dd plus
      // .log, so logs from earlier days are not sent.
      var logFile= File(Utils.getApp().getExternalFilesDir("log")!!.absolutePath, "logs_" + TimeUtils.date2String(Date(),"yyyy-MM-dd") + ".log");
      if (logFile.exists()) {
        try {
          val cacheDir = Utils.getApp().externalCacheDir!!.absolutePath
          // app version name for the archive name, empty when it cannot be read
          val versionName: String? = AppUtils.getAppVersionName()
          // The zip goes in the external cache directory and is named from the app version name
          // and the current time to the second.
          zipFile=File(cacheDir,"Btmobile_v"+versionName+"_"+TimeUtils.date2String(Date(),"yyyy-MM-dd_HH:mm:ss")+".zip")
          ZipUtils.zipFile(logFile, zipFile)
        }catch (e:Exception){
          zipError=e
        }
        // A zip exception is logged and reported to the submit callback as code 10001 with an
        // empty message.
        if(zipError!=null){
          XLog.e("压缩文件异常: ${zipError?.message}")
          callback.onFail(10001, "")
        }
        else if(zipFile==null) {
          callback.onFail(10001, "")
        }else{
          var filePath= zipFile?.absolutePath
          // The upload parameters are the zip path, the current time, the logged-in user's id from
          // LMS, the serial number stored under "sn" in SPUtils (empty by default) and a fixed
          // platform text.
          var bean=LogFileParamsBean().apply {
            setFilePath(filePath)
            logGenerationTime= TimeUtils.date2String(Date(),"yyyy-MM-dd HH:mm:ss")
            submitUserName= LMS.getInstance().getLocalUserInfo().dorritroId
            sn = SPUtils.get(BaseApplication.getInstance().applicationContext, "sn", "") as String
            otherDescription="Android"
          }
          // The activity and the submit callback are both handed to LogUploadCallback for the
          // upload result.
          LMS.getInstance().uploadLogFile(bean,LogUploadCallback(activity,callback))
        }
      }else{
        // Without a log file, the missing path is logged and the feedback result goes straight to
        // onSuccess.
        XLog.e("上传文件不存在: ${logFile.path}")
        callback.onSuccess()
      }

    }
  }
}
