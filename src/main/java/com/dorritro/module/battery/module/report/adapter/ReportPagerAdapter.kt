/*
 * Supplies the report pages for the battery report pager. Titles are read from string resources
 * once, at construction, and each page is a BatteryTestReportFragment set to a report type.
 */
package com.dorritro.module.battery.module.report.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.dorritro.module.battery.R
import com.dorritro.module.battery.module.report.fragment.BatteryTestReportFragment

class ReportPagerAdapter(context: Context, fm: FragmentManager) : FragmentPagerAdapter(fm) {

    lateinit var titles: Array<String>

    init {
        titles = arrayOf(
            context.getString(R.string.system_battery_test),
            context.getString(R.string.system_cranking_test),
            context.getString(R.string.system_charging_test)
        )
    }

    override fun getCount(): Int = titles.size

    override fun getPageTitle(position: Int): CharSequence? = titles[position]

    /**
     * getCount is 3, so positions 0 to 2 map to report types 1, 2 and 3, and any other position
     * also gets type 3. FragmentPagerAdapter calls this only when no fragment exists yet for a
     * position.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> BatteryTestReportFragment().withReportType(1)
            1 -> BatteryTestReportFragment().withReportType(2)
            else -> BatteryTestReportFragment().withReportType(3)
        }
    }
}
