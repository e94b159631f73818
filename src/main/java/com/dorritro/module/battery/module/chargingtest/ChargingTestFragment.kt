/*
 * Builds the charging tab page: a two-tab MainTabLay that drives a NoScrollViewPager of a charging
 * page and a system page. initData labels the tabs, makes each tab selection set the pager's
 * current item, and then attaches the adapter. The adapter's titles and page order match the tab
 * labels, so tab position 0 is charging and position 1 is system. Unlike the battery tab, this
 * fragment does no Bluetooth or EventBus work.
 */
package com.dorritro.module.battery.module.chargingtest

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.dorritro.btmobile.lib.ktbase.BaseFragment
import com.dorritro.btmobile.lib.ktbase.BasePresenter
import com.dorritro.btmobile.ui.widget.MainTabLay
import com.dorritro.btmobile.ui.widget.NoScrollViewPager
import com.dorritro.module.battery.R
import com.dorritro.module.battery.fragment.ChargingFragment
import com.dorritro.module.battery.fragment.SystemFragment

class ChargingTestFragment : BaseFragment<BasePresenter<Any>>() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_charging_test
    }

    override fun onVisible() {

    }

    override fun onInvisible() {

    }


    override fun initData() {
        requireView().findViewById<MainTabLay>(R.id.fragment_charging_tab).setTabTexts(getString(R.string.tab_charging), getString(R.string.tab_system))
        // Selection flows only from tab to pager; the pager never updates the tab strip.
        requireView().findViewById<MainTabLay>(R.id.fragment_charging_tab).setListener(object : MainTabLay.OnSelectListener {
            override fun onSelect(position: Int) {
                requireView().findViewById<NoScrollViewPager>(R.id.fragment_charging_viewpager).currentItem = position
            }

        })
        // Page fragments are added to childFragmentManager, so they live and die with this
        // fragment's view.
        requireView().findViewById<NoScrollViewPager>(R.id.fragment_charging_viewpager).adapter = PagerAdapter(childFragmentManager)
    }

    /**
     * Any position other than 0 maps to the system page, and getCount limits positions to 0 and 1.
     * Only the visible page is resumed.
     */
    inner class PagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getPageTitle(position: Int): CharSequence {
            return if (position == 0) {
                getString(R.string.tab_charging)
            } else {
                getString(R.string.tab_system)
            }
        }

        /**
         * Called only for positions that have no fragment yet; after that FragmentPagerAdapter
         * reuses the fragment it already created.
         */
        override fun getItem(position: Int): Fragment {
            return if (position == 0) {
                ChargingFragment()
            } else {
                SystemFragment()
            }
        }

        override fun getCount(): Int {
            return 2
        }
    }


}
