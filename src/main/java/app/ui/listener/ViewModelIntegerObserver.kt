/*
 * Observer that ignores the emitted value and calls the activity's onInitComplete on every change,
 * so any emission counts as the end of initialization.
 */
package app.ui.listener

import androidx.lifecycle.Observer
import com.dorritro.btmobile.lib.ktbase.BaseViewModelActivity

/**
 * BaseViewModelActivity 的初始化完成的观察者.
 */
class ViewModelIntegerObserver(
    private val activity: BaseViewModelActivity<*>
): Observer<Any?> {
    override fun onChanged(data: Any?) {
        activity.apply {
            onInitComplete()
        }
    }
}
