/*
 * Handles the server reply to a verification-code request from PasswordActivity, parsing it into
 * CommonBean and updating the get-code button by code.
 */
package com.dorritro.module.user.setting.module

import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.dorritro.btmobile.lib.widget.ToastTools
import com.dorritro.lms.sdk.bean.CommonBean
import com.dorritro.lms.sdk.network.IResponseCallback
import com.dorritro.lms.sdk.utils.StringUtils
import com.dorritro.lms.sdk.weiget.TToast
import com.dorritro.module.user.R

class PasswordCodeCallback(val act: PasswordActivity) : IResponseCallback {
    override fun onResponse(result: String) {
        val commonBean = JSON.parseObject(result, CommonBean::class.java)
        // On 2000 the button stays disabled so that the running countdown keeps control of it.
        if (commonBean.code == 2000) {
            act.findViewById<TextView>(R.id.tv_get_code).isEnabled = false
            ToastTools.showToast(act, act.getString(R.string.lms_send_email_tip))
        } else if (commonBean.code == 401) {
            // Stopping the countdown leaves countdownSeconds at its current value; only the zero
            // branch of countdownTask resets it to 60.
            act.countdownHandler.removeCallbacks(act.countdownTask)
            act.showLogoutTip(act.getString(R.string.http_code401))
        } else {
            act.countdownHandler.removeCallbacks(act.countdownTask)
            act.findViewById<TextView>(R.id.tv_get_code).isEnabled = true
            act.findViewById<TextView>(R.id.tv_get_code).setText(R.string.lms_sign_get_code)
            TToast.shortToast(act,StringUtils.getResString(act, commonBean.code))
        }

    }

    /**
     * A failed request restores the button as a rejected reply does, but shows a generic failure
     * toast.
     */
    override fun onFail(e: Exception) {
        act.findViewById<TextView>(R.id.tv_get_code).isEnabled = true
        act.findViewById<TextView>(R.id.tv_get_code).setText(R.string.lms_sign_get_code)
        act.countdownHandler.removeCallbacks(act.countdownTask)
        ToastTools.showToast(act, act.getString(R.string.lms_request_fail))
    }
}
