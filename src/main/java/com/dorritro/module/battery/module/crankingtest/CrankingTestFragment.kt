/*
 * Shows a two-page tab screen in which the tab bar's selection drives a view pager. An inner
 * adapter supplies the cranking page at position 0 and the system page at position 1. initData
 * sets the tab labels and the listener, then installs the adapter on the child fragment manager.
 */
package com.dorritro.module.battery.module.crankingtest

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.dorritro.btmobile.lib.ktbase.BaseFragment
import com.dorritro.btmobile.lib.ktbase.BasePresenter
import com.dorritro.btmobile.ui.widget.MainTabLay
import com.dorritro.module.battery.R
import com.dorritro.module.battery.fragment.CrankingFragment
import com.dorritro.module.battery.fragment.SystemFragment
import kotlinx.android.synthetic.main.fragment_cranking_test.*

class CrankingTestFragment : BaseFragment<BasePresenter<Any>>() {

    override fun getLayoutId(): Int = R.layout.fragment_cranking_test

    override fun initData() {
        // Label order must match the adapter's positions: index 0 is cranking and index 1 is
        // system.
        fragment_cranking_tab.setTabTexts(getString(R.string.tab_cranking), getString(R.string.tab_system))
        fragment_cranking_tab.setListener(object : MainTabLay.OnSelectListener {
            override fun onSelect(position: Int) {
                fragment_cranking_viewpager.currentItem = position
            }
        })
        fragment_cranking_viewpager.adapter = PagerAdapter(childFragmentManager)
    }

    override fun onInvisible() {
    }

    override fun onVisible() {
    }

    // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen is resumed; the other
    // page is kept at most started.
    inner class PagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getPageTitle(position: Int): CharSequence = if (position == 0) getString(R.string.tab_cranking) else getString(R.string.tab_system)

        /**
         * Each call builds a new fragment, and FragmentPagerAdapter calls this only when it holds
         * no fragment for that position.
         */
        override fun getItem(position: Int): Fragment = if (position == 0) CrankingFragment() else SystemFragment()

        override fun getCount() = 2
    }
}
