/*
 * Shows the scan layout and hands the scan button's clicks to a BleScanNextClickListener built
 * with this activity. When a result comes back for request code 100, it routes to "/app/main"
 * through ARouter and closes itself.
 */
package com.dorritro.module.battery.module.test

import android.content.Intent
import android.widget.Button

import com.alibaba.android.arouter.launcher.ARouter
import com.dorritro.btmobile.lib.ktbase.BaseActivity
import com.dorritro.btmobile.lib.ktbase.BasePresenter
import com.dorritro.module.battery.R

import app.battery.test.listener3.BleScanNextClickListener

class BleScanActivity : BaseActivity<BasePresenter<Any>>() {
    override fun getLayoutId() = R.layout.battery_activity_scan

    override fun initViews() {
        findViewById<Button>(R.id.scan_btn).setOnClickListener(BleScanNextClickListener(this))
    }

    override fun initData() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 100 is acted on, whatever the resultCode; any other code only reaches
        // the superclass.
        if (requestCode == 100) {
            ARouter.getInstance().build("/app/main").navigation(this)
            finish()
        }
    }
}
