/*
 * Forwards a long press on a report item to the adapter's listener and returns its Boolean, which
 * tells Android whether the event was consumed.
 */
package app.battery.report.adapter.listener

import android.view.View
import com.dorritro.module.battery.module.report.adapter.ReportAdapter

class ReportImageLongClickListener(
    private val adapter: ReportAdapter,
    private val position: Int
) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        return adapter.listener.onItemLongClick(position)
    }
}
