/*
 * Shows the battery test layout and hands clicks on its one button to a ScaleAnimeClickListener
 * built with this activity; initData does nothing.
 */
package com.dorritro.module.battery.module.test

import android.widget.Button

import com.dorritro.btmobile.lib.ktbase.BaseActivity
import com.dorritro.btmobile.lib.ktbase.BasePresenter
import com.dorritro.module.battery.R

import app.battery.test.listener3.ScaleAnimeClickListener

class BatteryTestActivity : BaseActivity<BasePresenter<Any>>() {
    override fun getLayoutId() = R.layout.battery_activity_battery_test2

    override fun initViews() {
        findViewById<Button>(R.id.battery_test_my_button).setOnClickListener(ScaleAnimeClickListener(this))
    }

    override fun initData() {
    }
}
