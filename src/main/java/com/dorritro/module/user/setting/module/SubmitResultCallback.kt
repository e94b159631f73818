/*
 * Continues a feedback submission once an earlier step reports its result. On failure it closes
 * the progress HUD and shows the error for the code. On success it builds the final title and
 * either starts the picture uploads or posts the feedback directly.
 */
package com.dorritro.module.user.setting.module

import com.dorritro.btmobile.lib.widget.ToastTools
import com.dorritro.lms.sdk.LMS
import com.dorritro.lms.sdk.listener.IResultCallback
import com.dorritro.lms.sdk.utils.StringUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.jvm.internal.Ref

/**
 * _fileName is a Ref, so the rewritten title is also visible to any holder of the same reference.
 */
class SubmitResultCallback(val _fileName: Ref.ObjectRef<String?>, val act: FeedbackActivity,val _content: String) :
    IResultCallback {
    override fun onFail(retCode: Int, retMsg: String?) {
        act.dismissProgressHud()
        ToastTools.showToast(act, StringUtils.getResString(act, retCode))
    }

    override fun onSuccess() {
        val builderStr = StringBuilder()
        // As an example, login name "u1" and file name "log" give BTMobile_Lite_Android_u1_log_
        // followed by the current time as yyyy-MM-dd HH:mm:ss; a null file name appears as the
        // text null.
        builderStr.append("BTMobile_Lite_Android_").append(LMS.getInstance().loginName).append('_')
            .append(_fileName.element).append('_')
        val calendar: Calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY))
        val timeStr: String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.time)

        builderStr.append(timeStr)
        _fileName.element = builderStr.toString()

        // With pictures, urlData gets one slot each and the uploads start again from the first
        // picture; with none, the feedback is sent at once with an empty array.
        if (act.adapter.datas.size > 0) {
            //检测是否有图片需上传，如果有记得设置一下
            act.urlData = arrayOfNulls(act.adapter.datas.size)
            act.selectedIndex = 0
            // The first picture is read from its realPath.
            val selectPicPath = act.adapter.datas[act.selectedIndex].realPath
            act.compressAndUpload(selectPicPath, _fileName.element.toString(),_content)
        } else {
            act.urlData = arrayOfNulls(0)
            act.submitFeedback(_fileName.element.toString(), _content)
        }
    }
}
