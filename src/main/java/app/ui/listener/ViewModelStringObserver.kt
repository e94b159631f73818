/*
 * Observer that hides the activity's progress HUD, then shows the emitted value, cast to String,
 * in the activity's error dialog.
 */
package app.ui.listener

import androidx.lifecycle.Observer
import com.dorritro.btmobile.lib.ktbase.BaseViewModelActivity

/**
 * BaseViewModelActivity 的提示消息的观察者.
 */
class ViewModelStringObserver(
    private val activity: BaseViewModelActivity<*>
): Observer<Any?> {
    override fun onChanged(data: Any?) {
        activity.apply {
            dismissProgressHud()
            showErrorDialog(data as String)
        }
    }
}
