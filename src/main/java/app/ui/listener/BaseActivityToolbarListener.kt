/*
 * Toolbar click handler that calls the activity's toolbarListener.onBackClick; when no
 * toolbarListener is set, it finishes the activity instead.
 */
package app.ui.listener

import android.view.View
import com.dorritro.btmobile.lib.ktbase.BaseActivity

class BaseActivityToolbarListener(
    private val activity: BaseActivity<*>
): View.OnClickListener {
    override fun onClick(v: View?) {
        activity.apply {
            toolbarListener?.onBackClick() ?: finish()
        }
    }
}
