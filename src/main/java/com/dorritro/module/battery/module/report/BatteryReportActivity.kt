/*
 * Shows the battery report screen: a ViewPager whose pages come from ReportPagerAdapter, linked to
 * a TabLayout. initView creates the adapter, attaches it to the pager, then ties the tab strip to
 * the pager so that tab taps and page swipes stay in step. initData does nothing.
 */
package com.dorritro.module.battery.module.report

import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.dorritro.btmobile.lib.ktbase.BaseActivity
import com.dorritro.btmobile.lib.ktbase.BasePresenter
import com.dorritro.module.battery.R
import com.dorritro.module.battery.module.report.adapter.ReportPagerAdapter

class BatteryReportActivity : BaseActivity<BasePresenter<Any>>() {

    lateinit var adapter : ReportPagerAdapter

    override fun initContentView(): Int = R.layout.battery_activity_report

    override fun initView() {
        setTitleText(getString(R.string.battery_report))

        // The adapter is built with this activity as its context and loads its three page titles
        // from string resources as soon as it is constructed.
        adapter = ReportPagerAdapter(this, supportFragmentManager)
        // The pager must have its adapter before setupWithViewPager below, because that call
        // builds the tabs from the adapter's page count and titles.
        findViewById<ViewPager>(R.id.battery_report_viewpager).adapter = adapter
        findViewById<TabLayout>(R.id.battery_report_tab).addTab(findViewById<TabLayout>(R.id.battery_report_tab).newTab().setText(R.string.tab_battery), findViewById<TabLayout>(R.id.battery_report_tab).tabCount == 0)
        findViewById<TabLayout>(R.id.battery_report_tab).addTab(findViewById<TabLayout>(R.id.battery_report_tab).newTab().setText(R.string.tab_cranking), findViewById<TabLayout>(R.id.battery_report_tab).tabCount == 0)
        findViewById<TabLayout>(R.id.battery_report_tab).addTab(findViewById<TabLayout>(R.id.battery_report_tab).newTab().setText(R.string.tab_charging), findViewById<TabLayout>(R.id.battery_report_tab).tabCount == 0)
        // setupWithViewPager clears the tab strip and creates one tab per adapter page, labelled
        // by getPageTitle. It also selects the tab that matches the pager's current page.
        findViewById<TabLayout>(R.id.battery_report_tab).setupWithViewPager(findViewById<ViewPager>(R.id.battery_report_viewpager))
        findViewById<TabLayout>(R.id.battery_report_tab).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Selecting a tab moves the pager to the page with the same index. For example,
                // the third tab (position 2) shows the page that ReportPagerAdapter builds with
                // report type 3.
                findViewById<ViewPager>(R.id.battery_report_viewpager).currentItem = tab!!.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
        findViewById<ViewPager>(R.id.battery_report_viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }
        })
    }

    override fun initData() {

    }
}
