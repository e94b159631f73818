/*
 * Checks a device-list response against the serial stored under "sn" in SPUtils. A match opens the
 * /setting/bluetooth/upgrade route through ARouter. No match, an empty records array or an empty
 * parsed list all call activity.showBindDeviceDialog(). Any code other than 2000 does nothing.
 */
package app.main

import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.dorritro.btmobile.lib.utils.SPUtils
import com.dorritro.btmobile.MainActivity
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.lms.sdk.bean.CommonBean
import com.dorritro.lms.sdk.listener.ICommonCallback
import com.dorritro.lms.sdk.utils.StringUtils
import com.dorritro.module.user.setting.bean.UserDeviceBean

/**
 * 检查绑定的蓝牙设备是否属于此账号
 */
class DeviceCheckCallback(private val activity: MainActivity) : ICommonCallback {
    override fun callback(commonBean: CommonBean) {
        if (commonBean.code == 2000) {//成功
            val data = JSON.parseObject(commonBean.data)
            val records = data.getJSONArray("records")
            if (records.size > 0) {
                val deviceList = JSON.parseArray(records.toJSONString(), UserDeviceBean::class.java)
                if (deviceList!!.isNotEmpty()) {
                    var currentDeviceSn = ""
                    // The stored serial is read again from SPUtils for each entry and compared by
                    // value. A matching entry copies its sn into currentDeviceSn, and a later
                    // match overwrites an earlier one.
                    for (i in deviceList.indices) {
                        if (deviceList[i].sn == SPUtils.get(
                                BaseApplication.getInstance()!!.applicationContext,
                                "sn",
                                ""
                            ) as String
                        ) {
                            currentDeviceSn = deviceList[i].sn
                        }
                    }
                    if (StringUtils.isEmpty(currentDeviceSn)) {//非此账户下的蓝牙设备
                        activity.showBindDeviceDialog()
                    } else {
                        //跳到固件升级页面
                        ARouter.getInstance().build("/setting/bluetooth/upgrade").navigation(activity)
                    }
                } else {
                    activity.showBindDeviceDialog()
                }
            } else {
                activity.showBindDeviceDialog()
            }
        }

    }
}
