/*
 * Builds the timing setting screen. It sets the title and turns the timing switch on when the
 * stored "push_time" value is not zero. Later toggles go to TimingSwitchListener, which receives
 * this activity.
 */
package com.dorritro.module.user.setting.module

import androidx.appcompat.widget.SwitchCompat

import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.ktbase.BaseActivity
import com.dorritro.btmobile.lib.ktbase.BasePresenter
import com.dorritro.btmobile.lib.utils.SPUtils
import com.dorritro.module.user.R

import app.user.setting.listener.TimingSwitchListener

class TimeActivity : BaseActivity<BasePresenter<Any>>() {
    companion object {
        const val DEFAULT_CODE = 0
    }
    override fun getLayoutId(): Int {
        return R.layout.setting_activity_time
    }

    override fun initData() {

    }

    override fun initViews() {
        setTitleText(getString(R.string.setting_time_text))
        // When "push_time" was never stored, the default is the current time in milliseconds,
        // which is not zero, so the switch starts checked. Only a stored 0L shows it off.
        findViewById<SwitchCompat>(R.id.setting_time_switch).isChecked =
            SPUtils.get(BaseApplication.instance.applicationContext, "push_time", System.currentTimeMillis()) as Long != 0L

        findViewById<SwitchCompat>(R.id.setting_time_switch).setOnCheckedChangeListener(
            TimingSwitchListener(this)
        )
    }
}
