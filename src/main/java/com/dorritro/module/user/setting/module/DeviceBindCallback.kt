package com.dorritro.module.user.setting.module

import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.widget.ToastTools
import com.dorritro.lms.sdk.LMS
import com.dorritro.lms.sdk.bean.CommonBean
import com.dorritro.lms.sdk.listener.ICommonCallback
import com.dorritro.lms.sdk.utils.StringUtils
import com.dorritro.lms.sdk.weiget.TToast
import com.dorritro.module.user.R
import app.util.getCachedValue

/**
 * Runs after a preliminary request; on code 2000 it binds the cached serial and random number,
 * then reloads the list in outer; any other code closes the HUD and shows the code's message.
 */
class DeviceBindCallback(val outer: BindingActivity) : ICommonCallback{
    override fun callback(bean: CommonBean) {
        if (bean.code == 2000) {
            val sn = getCachedValue("sn", "", null) as String
            val randomNumber = getCachedValue("randomNumber", "", null) as String
            LMS.getInstance().bindDevice(sn, randomNumber,"","" ,object: ICommonCallback {
                override fun callback(bindBean: CommonBean) {
                    // The progress HUD is dismissed whether the bind succeeds or fails.
                    outer.dismissProgressHud()
                    if (bindBean.code == 2000) {//返回成功
                        ToastTools.showToast(outer,outer.getString(R.string.app_binding_succeeded))
                        outer.loadDevices()
                    } else {
                        // The error code is turned into a string to look up its message.
                        TToast.shortToast(outer, StringUtils.getResString(BaseApplication.instance, bindBean.code.toString()+""))
                    }
                }
            })

        } else {
            outer.dismissProgressHud()
            TToast.shortToast(outer, StringUtils.getResString(BaseApplication.instance, bean.code.toString()+""))
        }
    }

}
