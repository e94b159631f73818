/*
 * Inflates the charging tab layout and wires its single button to a click listener that receives
 * this fragment; visibility hooks do nothing.
 */
package com.dorritro.module.battery.fragment

import android.widget.Button
import app.battery.click.ChargingClickListener
import com.dorritro.btmobile.lib.ktbase.BaseFragment
import com.dorritro.btmobile.lib.ktbase.BasePresenter
import com.dorritro.module.battery.R

/** The charging tab's start page: one button to the charging test. */
class ChargingFragment : BaseFragment<BasePresenter<Any>>() {

    override fun getLayoutId(): Int = R.layout.fragment_charging

    override fun initData() {
        requireView().findViewById<Button>(R.id.fragment_charging_btn).setOnClickListener(ChargingClickListener(this))
    }

    override fun onVisible() {}

    override fun onInvisible() {}
}
