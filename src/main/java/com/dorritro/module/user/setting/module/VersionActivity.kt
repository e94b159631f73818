package com.dorritro.module.user.setting.module

import android.content.Context
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.dorritro.btmobile.lib.ktbase.BaseActivity
import com.dorritro.btmobile.lib.ktbase.BasePresenter
import com.dorritro.lms.sdk.LMS
import com.dorritro.lms.sdk.bean.CommonBean
import com.dorritro.lms.sdk.network.IResponseCallback
import com.dorritro.lms.sdk.weiget.TToast
import com.dorritro.module.user.R

import app.user.setting.listener.PrivacyPolicyListener
import app.user.setting.listener.ServicesAgreementListener
import app.user.setting.listener.ThirdPartyListener
import app.user.setting.listener.VersionClickListener

import java.util.Calendar

class VersionActivity() : BaseActivity<BasePresenter<Any>>() {
    companion object {
        const val DEFAULT_CODE = 0
    }

    var versionTapCount = 0

    override fun getLayoutId(): Int {
        return R.layout.setting_activity_version
    }

    override fun initData() {

    }

    override fun initViews() {
        setTitleText(getString(R.string.setting_version_text))
        // Flags 0 ask only for basic package data; versionName comes from the installed package.
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        val versionName = packageInfo.versionName
        findViewById<TextView>(R.id.version_code_text)
            .setText(getString(R.string.setting_version, versionName))

        findViewById<ImageView>(R.id.setting_version_txt)
            .setOnClickListener(
                VersionClickListener(this))
        // 2020-2030  2020表示 基础现在的年份
        val year = Calendar.getInstance()[Calendar.YEAR]
        findViewById<TextView>(R.id.setting_version_year_txt)
            .setText(getString(R.string.version_year, "2020-$year"))
        findViewById<TextView>(R.id.version_statement_private_txt)
            .setOnClickListener(
                ThirdPartyListener(this))
        findViewById<TextView>(R.id.version_statement_policy_txt)
            .setOnClickListener(
                ServicesAgreementListener(this))
        // 版权许可
        findViewById<TextView>(R.id.version_statement_copyright_txt)
            .setOnClickListener(
                PrivacyPolicyListener(this))
    }

    /**
     * The HUD goes up on this activity, while toasts and navigation use the given context. Every
     * callback path dismisses the HUD first, so it does not stay on screen after a reply or a
     * failure.
     */
    fun loadStatement(context: Context, type: String,title:String) {
        showProgressHud(getString(R.string.login_wait))
        LMS.getInstance().getStatement(type, object : IResponseCallback {
            override fun onResponse(json: String) {
                dismissProgressHud()
                val commonBean: CommonBean = JSON.parseObject(json, CommonBean::class.java)
                // Only code 2000 counts as success; its data string is parsed again as a JSON
                // object so htmlContent can be read.
                if (commonBean.code == 2000) {
                    val dataObject = JSON.parseObject(commonBean.data)
                    val content = dataObject.getString("htmlContent")
                    if (!TextUtils.isEmpty(content)) {
                        // The HTML itself travels in the "url" extra, together with the title and
                        // the statement type passed in.
                        val postcard: Postcard = ARouter.getInstance().build("/user/web")
                        postcard.extras.putString("title", title)
                        postcard.extras.putString("url", content)
                        postcard.extras.putString("type", type)
                        postcard.navigation(context)
                    } else {
                        TToast.shortToast(context, com.dorritro.lms.sdk.R.string.lms_request_fail)
                    }
                } else {
                    TToast.shortToast(context, com.dorritro.lms.sdk.R.string.lms_request_fail)
                }
            }

            override fun onFail(e: Exception) {
                dismissProgressHud()
                TToast.shortToast(context, com.dorritro.lms.sdk.R.string.lms_request_fail)
            }
        })
    }


}
