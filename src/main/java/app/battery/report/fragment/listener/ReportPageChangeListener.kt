/*
 * Reacts to a page change in the picture browser by looking up the selected page's image path in
 * sourceImageList by position.
 */
package app.battery.report.fragment.listener

import com.dorritro.btmobile.ui.widget.picture.listeners.OnPageChangeListener
import com.dorritro.module.battery.module.report.adapter.ReportAdapter

class ReportPageChangeListener(
    private val fragmentListener: ReportAdapter.OnItemListener,
    private val sourceImageList: ArrayList<String>
) : OnPageChangeListener {
    override fun onPageSelected(position: Int) {
        // 当前页的图片地址
        val imgUrl: String = sourceImageList[position]
    }
}
