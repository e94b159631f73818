/*
 * Inflates the cranking tab layout and wires its single button to a click listener that receives
 * this fragment; visibility hooks do nothing.
 */
package com.dorritro.module.battery.fragment

import android.widget.Button
import app.battery.click.CrankingClickListener
import com.dorritro.btmobile.lib.ktbase.BaseFragment
import com.dorritro.btmobile.lib.ktbase.BasePresenter
import com.dorritro.module.battery.R

/** The cranking tab's start page: one button to the cranking test. */
class CrankingFragment : BaseFragment<BasePresenter<Any>>() {

    override fun getLayoutId(): Int = R.layout.fragment_cranking

    override fun initData() {
        requireView().findViewById<Button>(R.id.fragment_cranking_btn).setOnClickListener(CrankingClickListener(this))
    }

    override fun onVisible() {}

    override fun onInvisible() {}
}
