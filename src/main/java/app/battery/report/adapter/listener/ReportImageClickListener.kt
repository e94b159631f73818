/*
 * Forwards a tap on a report image to the ReportAdapter's listener, passing the position and image
 * file captured when the listener was built.
 */
package app.battery.report.adapter.listener

import android.view.View
import com.dorritro.module.battery.module.report.adapter.ReportAdapter

class ReportImageClickListener(
    private val adapter: ReportAdapter,
    private val position: Int,
    private val imageFile: String
) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.listener.onItemClick(position, imageFile)
    }
}
