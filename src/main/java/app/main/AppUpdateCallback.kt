/*
 * Handles the result of an update check. On code 2000 it parses the data into an AppInfoBean,
 * picks the update text and compares the server version codes with the installed one. While the
 * network is connected, it then shows a TipDialog on the MainActivity. The forced-upgrade flag
 * decides which buttons and listeners that dialog gets.
 */
package app.main

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.NetworkUtils
import com.dorritro.btmobile.ForcedUpdateConfirmListener
import com.dorritro.btmobile.UpdateCancelListener
import com.dorritro.btmobile.UpdateConfirmListener
import com.dorritro.btmobile.MainActivity
import com.dorritro.btmobile.R
import com.dorritro.btmobile.lib.widget.dialog.TipDialog
import com.dorritro.lms.sdk.bean.AppInfoBean
import com.dorritro.lms.sdk.bean.CommonBean
import com.dorritro.lms.sdk.listener.ICommonCallback
import com.dorritro.lms.sdk.utils.SystemUtil

/**
 * 检查应用更新回调
 */
class AppUpdateCallback(private val activity: MainActivity) : ICommonCallback {
    override fun callback(commonBean: CommonBean?) {
        // A null commonBean makes this safe-call comparison false, so nothing is shown. Past this
        // check, commonBean is smart-cast to non-null.
        if(commonBean?.code == 2000) {
            val appInfoBean = JSON.parseObject(commonBean.data, AppInfoBean::class.java)
            var updateLog = ""
            if (appInfoBean.softConfigOtherTypeVOList.isNotEmpty()) {
                // Every entry is scanned with no break, so when several have descType 3 the last
                // one's textDescription wins. With no match, the dialog message stays empty.
                for (i in 0..appInfoBean.softConfigOtherTypeVOList.size - 1) {
                    if (appInfoBean.softConfigOtherTypeVOList.get(i).descType == 3) {
                        updateLog =
                            appInfoBean.softConfigOtherTypeVOList.get(i).textDescription
                    }
                }
            }
            val forceUpdate = appInfoBean.forcedUpgradeFlag
            // Either check triggers the update. googleVerCode is compared with the full installed
            // code, and versionCode with that code integer-divided by 10: an installed 123 gives
            // 12, so a versionCode of 13 passes.
            if (appInfoBean.googleVerCode > SystemUtil.getAppVersionCode(activity) || appInfoBean.versionCode > SystemUtil.getAppVersionCode(activity) / 10) {
                // isForceUpdate is true only when the flag equals the string "1".
                val isForceUpdate = forceUpdate.equals("1")
                // Offline, no dialog appears for this response.
                if (NetworkUtils.isConnected()) {
                    if (isForceUpdate) {
                        // Neither dialog can be cancelled. The forced one offers only a confirm
                        // button, handled by ForcedUpdateConfirmListener.
                        TipDialog.Builder(activity)
                            .setCancelable(false)
                            .setTitle(activity.getString(R.string.updata_new_version_update))
                            .setMessage(updateLog)
                            .setConfirmButton(activity.getString(R.string.user_confirm), ForcedUpdateConfirmListener(activity))
                            .create().show()
                    } else {
                        TipDialog.Builder(activity)
                            .setCancelable(false)
                            .setTitle(activity.getString(R.string.updata_new_version_update))
                            .setMessage(updateLog)
                            .setCancelButton(activity.getString(R.string.ui_cancel), UpdateCancelListener(activity))
                            .setConfirmButton(activity.getString(R.string.user_confirm),UpdateConfirmListener(activity))
                            .create().show()
                    }
                }
            }
        }
    }

}
