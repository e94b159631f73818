/*
 * Shows a demo screen with a fixed title and hands its one button to StartTestClickListener, built
 * with this activity.
 */
package com.dorritro.module.battery.module.batterytest.test

import android.widget.Button
import app.battery.test.listener2.StartTestClickListener

import com.dorritro.btmobile.lib.ktbase.BaseActivity
import com.dorritro.btmobile.lib.ktbase.BasePresenter
import com.dorritro.module.battery.R

class BatteryTestDemoActivity : BaseActivity<BasePresenter<Any>>() {

    override fun getLayoutId(): Int = R.layout.activity_battery_test_demo

    companion object {
        @JvmField
        val STEP_INDEX = 0
    }

    override fun initView() {
        setTitleText("压力测试")
        findViewById<Button>(R.id.battery_demo_next_btn).setOnClickListener(StartTestClickListener(this))
    }

    override fun initData() {
    }

}
