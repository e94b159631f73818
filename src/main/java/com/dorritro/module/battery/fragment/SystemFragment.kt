/*
 * Inflates the system tab layout and wires its single button to a click listener that receives
 * this fragment; visibility hooks do nothing.
 */
package com.dorritro.module.battery.fragment

import android.widget.Button
import app.battery.click.SystemClickListener
import com.dorritro.btmobile.lib.ktbase.BaseFragment
import com.dorritro.btmobile.lib.ktbase.BasePresenter
import com.dorritro.module.battery.R

/** The system tab's start page: one button to the system test. */
class SystemFragment : BaseFragment<BasePresenter<Any>>() {

    override fun getLayoutId(): Int = R.layout.fragment_system

    override fun initData() {
        requireView().findViewById<Button>(R.id.fragment_system_btn).setOnClickListener(SystemClickListener(this))
    }

    override fun onVisible() {}

    override fun onInvisible() {}
}
