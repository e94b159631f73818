/*
 * Screen that starts a cranking test and relays its result. It shows the system-test title when a
 * "type" extra exists and the cranking-test title otherwise, and keeps any SystemResult passed as
 * "data". It sets result code 201 carrying that input first, so leaving early still hands the
 * input back. Pressing the button forwards the result to "/battery/cranking/choose" with request
 * code 101. On return, a 200 result replaces the default with the returned data, and the screen
 * closes either way.
 */
package com.dorritro.module.ery.module.crankingtest

import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.Button
import com.alibaba.android.arouter.launcher.ARouter
import com.dorritro.btmobile.lib.ktbase.BaseActivity
import com.dorritro.btmobile.lib.ktbase.BasePresenter
import com.dorritro.module.battery.R
import com.dorritro.module.battery.module.systemtest.bean.SystemResult

/**
 * 蓄电池检测——检测类型  启动测试
 */
class CrankingTestActivity : BaseActivity<BasePresenter<Any>>(), View.OnClickListener {
    /**
     * Stays null when no "data" extra is supplied; null is then forwarded and returned as is.
     */
    var systemResult: SystemResult? = null

    override fun initData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.battery_activity_cranking_test
    }

    override fun initView() {
        if (intent.hasExtra("type")) {
            setTitleText(R.string.system_test_title)
        } else {
            setTitleText(R.string.cranking_test_title)
        }
        findViewById<Button>(R.id.cranking_test_btn).setOnClickListener(this)
        if (intent.hasExtra("data")) {
            systemResult = intent.getParcelableExtra("data")
        }
        var intent = Intent()
        intent.putExtra("data", systemResult)
        setResult(201, intent)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 101) {
            if (resultCode == 200) {
                var intent = Intent()
                intent.putExtra("data", data!!.getParcelableExtra<Parcelable>("data"))
                setResult(200, intent)
            }
            finish()
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            findViewById<Button>(R.id.cranking_test_btn) -> {
                val postcard = ARouter.getInstance().build("/battery/cranking/choose")
                postcard.withParcelable("data", systemResult)
                postcard.navigation(this, 101)
            }
        }
    }
}
