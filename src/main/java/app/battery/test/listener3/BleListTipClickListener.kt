/*
 * On tap, shows a scan help dialog. The two tip strings are joined with a line break, and the
 * dialog cannot be cancelled by back or outside taps. Its OK button is wired to
 * BleListEmptyTipListener.
 */
package app.battery.test.listener3

import android.view.View
import com.dorritro.btmobile.lib.widget.dialog.TipDialog
import com.dorritro.module.battery.R
import com.dorritro.module.battery.module.test.BleListActivity
import com.dorritro.module.battery.module.test.BleListEmptyTipListener

class BleListTipClickListener(private val activity: BleListActivity) : View.OnClickListener {
    override fun onClick(v: View?): Unit = activity.run {
        var builder = TipDialog.Builder(this)
        builder.setCancelable(false)
        builder.setMessage(
            getString(R.string.battery_scan_tip_first) + '\n' + getString(
                R.string.battery_scan_tip_next
            )
        )
        builder.setConfirmButton(
            getString(R.string.dialog_ok),
            BleListEmptyTipListener()
        )
        builder.create().show()
    }
}
