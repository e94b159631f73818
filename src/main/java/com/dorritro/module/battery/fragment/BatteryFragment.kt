/*
 * Inflates the battery tab layout and wires its two buttons, choosing a battery test and the demo,
 * to click listener objects that receive this fragment. The visibility hooks are overridden with
 * no work.
 */
package com.dorritro.module.battery.fragment

import android.widget.Button
import app.battery.click.BatteryChooseClickListener
import app.battery.click.BatteryDemoClickListener
import com.dorritro.btmobile.lib.ktbase.BaseFragment
import com.dorritro.btmobile.lib.ktbase.BasePresenter
import com.dorritro.module.battery.R

/** The battery tab's start page: the battery test and the stress test. */
class BatteryFragment : BaseFragment<BasePresenter<Any>>() {

    override fun getLayoutId(): Int = R.layout.fragment_battery

    override fun initData() {
        // requireView throws when no view exists yet, so initData must run after the layout is
        // inflated.
        requireView().findViewById<Button>(R.id.fragment_battery_btn).setOnClickListener(BatteryChooseClickListener(this))
        requireView().findViewById<Button>(R.id.fragment_battery_demo_btn).setOnClickListener(BatteryDemoClickListener(this))
    }

    override fun onVisible() {}

    override fun onInvisible() {}
}
