/*
 * Handles the server's reply to a feedback log upload: on code 2000 it parses the reply data into
 * UpdateFileBean, stores its file secret on FeedbackActivity as logFileId and reports success to
 * the wrapped IResultCallback; every other code, and any parsing error, goes to onFail instead.
 */
package app.user.setting.listener

import com.blankj.utilcode.util.GsonUtils
import com.elvishew.xlog.XLog
import com.dorritro.lms.sdk.bean.CommonBean
import com.dorritro.lms.sdk.listener.ICommonCallback
import com.dorritro.lms.sdk.listener.IResultCallback
import com.dorritro.module.user.setting.bean.UpdateFileBean
import com.dorritro.module.user.setting.module.FeedbackActivity

class LogUploadCallback constructor(private val activity: FeedbackActivity, var callback : IResultCallback) : ICommonCallback {

  override fun callback(bean: CommonBean?) {
    // A null bean or unparsable data falls into the catch and is reported as failure 10001 with an
    // empty message.
    try {
      // Only 2000 counts as success. The file secret is stored as logFileId before onSuccess runs.
      when (bean!!.code) {
        2000 -> {
          val fileBean: UpdateFileBean = GsonUtils.fromJson(bean.data, UpdateFileBean::class.java)
          activity.logFileId = fileBean.getFileSecret()
          callback.onSuccess()
        }
        else -> {
          // Codes other than 2000 pass through unchanged, with the server's own message.
          callback.onFail(bean.code, bean.msg)
        }
      }
    } catch (e: Exception) {
      XLog.e("解析异常: ${e.message}")
      callback.onFail(10001, "")
    }
  }
}
