/*
 * Handles the server reply for one feedback image upload, so the images go up one at a time in
 * adapter order. A 2000 reply parses the JSON data and stores its "fileSecret" in activity.urlData
 * at activity.selectedIndex. A 401 reply, or any other code, dismisses the progress HUD and
 * reports the failure.
 */
package app.user.setting.listener

import com.alibaba.fastjson.JSON
import com.dorritro.btmobile.lib.widget.ToastTools
import com.dorritro.lms.sdk.bean.CommonBean
import com.dorritro.lms.sdk.listener.ICommonCallback
import com.dorritro.lms.sdk.utils.StringUtils
import com.dorritro.module.user.R
import com.dorritro.module.user.setting.module.FeedbackActivity

/**
 * 上传图片回调
 */
class FeedbackUploadCallback internal constructor(
    private val activity: FeedbackActivity,
    private val type: String,
    private val details: String
) : ICommonCallback {

    override fun callback(bean: CommonBean) {
        when (bean.code) {
            2000 -> {
                val dataStr: String = bean.data
                val data = JSON.parseObject(dataStr)
                // When selectedIndex equals the last adapter index, every image has a secret, so
                // the feedback is submitted. With three images, indices 0 and 1 advance and upload
                // the next image, and index 2 submits.
                if (activity.selectedIndex == activity.adapter.datas.size - 1) {
                    activity.urlData[activity.selectedIndex] = data.getString("fileSecret")
                    //上传结束
                    activity.submitFeedback(type, details)
                } else {//没传完
                    activity.urlData[activity.selectedIndex] = data.getString("fileSecret")
                    activity.selectedIndex++
                    activity.compressAndUpload(activity.adapter.datas[activity.selectedIndex].realPath, type, details)
                }
            }
            401 -> {
                activity.dismissProgressHud()
                activity.showLogoutTip(activity.getString(R.string.http_code401))
            }
            else -> {
                activity.dismissProgressHud()
                ToastTools.showToast(activity, StringUtils.getResString(activity, bean.code))
            }
        }
    }

}
